/*
 * Lets the parent handle a refresh result first and then calls the list fragment's onLoadResult;
 * errors go to the parent unchanged.
 */
package cn.melrenia.qjm.ui.fragment.base;

import cn.melrenia.qjm.ui.base.BasePullRefreshFragment;

class ListRefreshCallback extends BasePullRefreshFragment.RefreshCallback {
    final BaseListFragment listFragment;

    ListRefreshCallback(BaseListFragment fragment) {
        // Makes fragment the enclosing instance of the inner RefreshCallback.
        fragment.super();
        listFragment = fragment;
    }

    @Override
    public void onRefreshResult(boolean isRefresh, boolean hasMore) {
        super.onRefreshResult(isRefresh, hasMore);

        listFragment.onLoadResult(isRefresh, hasMore);
    }

    @Override
    public void onError(Throwable err) {
        super.onError(err);
    }
}
