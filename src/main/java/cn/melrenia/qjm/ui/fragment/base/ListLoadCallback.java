/*
 * Forwards each successful list load to the owning fragment's loadData, after the inherited
 * success handling; errors only reach the inherited handler.
 */
package cn.melrenia.qjm.ui.fragment.base;

import cn.melrenia.qjm.ui.base.BasePullRefreshViewModelFragment;

class ListLoadCallback extends BasePullRefreshViewModelFragment.LoadCallback {

    final BaseViewModelListFragment outerFragment;

    ListLoadCallback(BaseViewModelListFragment fragment) {
        // A qualified superclass constructor call binds this callback to the given fragment as its
        // enclosing instance.
        fragment.super();
        this.outerFragment=fragment;
    }
    @Override
    public void onSuccess(boolean isRefresh,boolean isSet) {
        super.onSuccess(isRefresh,isSet);
        outerFragment.loadData(isRefresh,isSet);
    }
    @Override
    public void onError(Throwable ex) {
        super.onError(ex);
    }

}
