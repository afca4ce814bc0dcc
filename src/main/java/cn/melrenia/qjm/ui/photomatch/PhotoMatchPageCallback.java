package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.PhotoMatchAdapter;
import cn.melrenia.qjm.bean.photomatch.PhotoMatch;
import cn.melrenia.qjm.ui.base.BaseListActivity;

class PhotoMatchPageCallback extends BaseListActivity<PhotoMatch, PhotoMatchAdapter<PhotoMatch>>.PageCallback {

	final PhotoMatchActivity activity;

	PhotoMatchPageCallback(PhotoMatchActivity activity) {
		// This is an inner class of BaseListActivity, so it needs the enclosing activity instance
		// for its super constructor.
		activity.super();
		this.activity = activity;
	}

	@Override
	public void onLoaded(boolean isRefresh, boolean hasMore) {
		super.onLoaded(isRefresh, hasMore);

		if (!isRefresh) {
			// A non-refresh load replaces the adapter contents with cachedItems.
			activity.adapter.setItems(activity.cachedItems);
			// 如果缓存存在并且当前用户为登录用户，进行一次刷新
			if (activity.appContext.isLogin()
					&& activity.dataCache.contains(activity.cacheKey) && activity.loadTask != null) {
				activity.dataLoader.refresh();
			}
		} else {
			// Refresh and load-more results, staged in fetchedItems, are appended.
			activity.adapter.addItems(activity.fetchedItems);
		}
		activity.totalCount = activity.adapter.getItemCount();
		activity.fab.show();
		// The footer is updated only when cachedItems and the adapter disagree on item count.
		if (activity.cachedItems.size() != activity.adapter.getItemCount()) {
			activity.updateFooter();
		}
	}

	@Override
	public void onError(Throwable ex) {
		activity.hideLoading();
		activity.fab.hide();
		super.onError(ex);
	}
}
