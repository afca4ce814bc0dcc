package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.DetailItemAdapter;
import cn.melrenia.qjm.model.content.photomatch.ImageBean;
import cn.melrenia.qjm.ui.base.BaseListActivity;

/**
 * Page callback for the image list, built with owner.super() on the owning activity.
 */
class ImageListCallback extends BaseListActivity<ImageBean, DetailItemAdapter<ImageBean>>.PageCallback {

    private final PhotoMatchImageListActivity owner;

    ImageListCallback(PhotoMatchImageListActivity owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onLoadResult(boolean isRefresh, boolean isFromCache) {
        super.onLoadResult(isRefresh, isFromCache);
        if (!isRefresh) {
            owner.adapter.setData(owner.dataList);
            // Reloads only for a logged-in user with cached data. The extra null checks avoid
            // reloading before the view and callback are set up.
            if (owner.appContext.isLogin() && owner.dataCache.isCached(owner.cacheKey)) {
                if (owner.listView != null && owner.loadCallback != null) {
                    owner.listLoader.reload();
                }
            }
        } else {
            owner.adapter.addData(owner.tempList);
        }
        // The footer is updated only when the adapter's count differs from dataList, as happens
        // after a refresh append.
        if (owner.dataList.size() != owner.adapter.getDataCount()) {
            owner.updateFooter();
        }
        owner.itemCount = owner.adapter.getDataCount();
    }

    @Override
    public void onLoadError(Throwable exp) {

        // The loading indicator is hidden before the base error handling runs.
        owner.hideLoading();
        super.onLoadError(exp);
    }
}
