/*
 * Moves a finished page of images from the owning activity into its DetailItemAdapter and records
 * the adapter's item count in totalCount. It refreshes the footer when the adapter holds more or
 * fewer items than the cached page. On error it hides the loading indicator before deferring to
 * the base PageCallback. It reads the activity's fields directly, so the activity's ResultHandler
 * must have filled cachedItems or fetchedItems first.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.DetailItemAdapter;
import cn.melrenia.qjm.bean.photomatch.image.ImageBean;
import cn.melrenia.qjm.ui.base.BaseListActivity;

class ImageListCallback extends BaseListActivity<ImageBean, DetailItemAdapter<ImageBean>>.PageCallback {

    private final PhotoMatchImageListActivity owner;

    ImageListCallback(PhotoMatchImageListActivity owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onLoaded(boolean isRefresh, boolean isFromCache) {
        super.onLoaded(isRefresh, isFromCache);
        if (!isRefresh) {
            owner.adapter.setItems(owner.cachedItems);
            if (owner.appContext.isLogin() && owner.dataCache.contains(owner.cacheKey)) {
                // Unlike the comment list, the refresh also requires that the list view and the
                // running load task both exist.
                if (owner.recyclerView != null && owner.loadTask != null) {
                    owner.dataLoader.refresh();
                }
            }
        } else {
            owner.adapter.addItems(owner.fetchedItems);
        }
        // The footer is updated only when the adapter's count differs from cachedItems, as happens
        // after a refresh append.
        if (owner.cachedItems.size() != owner.adapter.getDataCount()) {
            owner.updateFooter();
        }
        // totalCount is taken after the footer check, from the adapter rather than from the last
        // page.
        owner.totalCount = owner.adapter.getDataCount();
    }

    @Override
    public void onError(Throwable exp) {

        // The loading indicator is hidden before the error reaches the base class.
        owner.hideLoading();
        super.onError(exp);
    }
}
