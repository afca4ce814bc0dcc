/*
 * Passes data callbacks from the pull-refresh fragment on to the list fragment: main loads fill
 * the primary list, and extra loads fill the secondary list.
 */
package cn.melrenia.qjm.ui.fragment.base;

import cn.melrenia.qjm.ui.base.BasePullRefreshFragment;

import model.ListResult;

class ListDataCallback extends BasePullRefreshFragment.DataCallback {
    final BaseListFragment listFragment;

    ListDataCallback(BaseListFragment fragment) {
        // A qualified superclass constructor call that makes fragment the enclosing instance of
        // the inner DataCallback.
        fragment.super();
        listFragment = fragment;
    }

    @Override
    protected void onExtraDataLoaded(ListResult responseInfo) {
        listFragment.fillSecondaryList(responseInfo);
    }

    @Override
    protected void onDataLoaded(ListResult responseInfo) {
        listFragment.fillPrimaryList(responseInfo);
    }
}
