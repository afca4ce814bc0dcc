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
	public void onPageLoaded(boolean isRefresh, boolean hasMore) {
		super.onPageLoaded(isRefresh, hasMore);

		if (!isRefresh) {
			// A non-refresh load replaces the adapter contents with dataList.
			activity.adapter.setItems(activity.dataList);
			// 如果缓存存在并且当前用户为登录用户，进行一次刷新
			if (activity.appContext.isLoggedIn()
					&& activity.dataCache.contains(activity.cacheKey) && activity.pageLoader != null) {
				activity.refresher.refresh();
			}
		} else {
			// Refresh and load-more results, staged in pendingList, are appended.
			activity.adapter.addItems(activity.pendingList);
		}
		activity.itemCount = activity.adapter.getItemCount();
		activity.fab.c();
		// The footer is updated only when dataList and the adapter disagree on item count.
		if (activity.dataList.size() != activity.adapter.getItemCount()) {
			activity.updateFooter();
		}
	}

	@Override
	public void onPageError(Throwable ex) {
		activity.refreshLoading();
		activity.fab.a();
		super.onPageError(ex);
	}
}
