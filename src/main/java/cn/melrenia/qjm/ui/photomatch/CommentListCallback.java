/*
 * Moves a finished page of comments from the owning activity into its adapter and records the
 * adapter's item count in totalCount. It is an inner PageCallback bound to a
 * PhotoMatchCommentListActivity and reads that activity's fields directly. onLoaded therefore
 * needs the activity's adapter and the startLoad ResultHandler to have filled cachedItems or
 * fetchedItems before it runs.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.ItemListAdapter;
import cn.melrenia.qjm.model.content.photomatch.CommentBean;
import cn.melrenia.qjm.ui.base.BaseListActivity;

class CommentListCallback extends BaseListActivity<CommentBean, ItemListAdapter<CommentBean>>.PageCallback {

    private final PhotoMatchCommentListActivity owner;

    CommentListCallback(PhotoMatchCommentListActivity owner) {
        // owner.super() makes the activity the enclosing instance of the inner PageCallback, and
        // owner keeps the same object for direct field access.
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onLoaded(boolean isRefresh, boolean isFromCache) {
        super.onLoaded(isRefresh, isFromCache);
        // When isRefresh is false, the adapter data is replaced with cachedItems. When it is true,
        // fetchedItems is appended.
        if (!isRefresh) {
            owner.adapter.setItems(owner.cachedItems);
            // After cached data is shown, a logged-in user whose cache key is present in dataCache
            // gets a refresh requested from dataLoader.
            if (owner.appContext.isLogin() && owner.dataCache.contains(owner.cacheKey)) {
                owner.dataLoader.refresh();
            }
        } else {
            owner.adapter.addItems(owner.fetchedItems);
        }
        // totalCount follows the adapter after either branch, so it counts the items shown rather
        // than the last page's size.
        owner.totalCount = owner.adapter.getDataCount();
    }

    @Override
    public void onError(Throwable exp) {
        super.onError(exp);
    }
}
