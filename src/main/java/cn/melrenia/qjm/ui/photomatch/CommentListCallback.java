package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.ItemListAdapter;
import cn.melrenia.qjm.model.content.photomatch.CommentBean;
import cn.melrenia.qjm.ui.base.BaseListActivity;

/**
 * Page callback for the comment list. It is built with owner.super() because PageCallback is an
 * inner class of BaseListActivity.
 */
class CommentListCallback extends BaseListActivity<CommentBean, ItemListAdapter<CommentBean>>.PageCallback {

    private final PhotoMatchCommentListActivity owner;

    CommentListCallback(PhotoMatchCommentListActivity owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onLoadResult(boolean isRefresh, boolean isFromCache) {
        super.onLoadResult(isRefresh, isFromCache);
        // When isRefresh is false, the adapter data is replaced with dataList. When it is true,
        // tempList is appended.
        if (!isRefresh) {
            owner.adapter.setData(owner.dataList);
            // For a logged-in user with cached data, a reload is started so the cached page gets
            // replaced with fresh data.
            if (owner.appContext.isLogin() && owner.dataCache.isCached(owner.cacheKey)) {
                owner.listLoader.reload();
            }
        } else {
            owner.adapter.addData(owner.tempList);
        }
        owner.itemCount = owner.adapter.getDataCount();
    }

    @Override
    public void onLoadError(Throwable exp) {
        super.onLoadError(exp);
    }
}
