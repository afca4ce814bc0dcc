/*
 * Feeds pull-refresh results into a RecyclerView adapter through two lists. ListDataCallback puts
 * a main load into primaryList and an extra load into secondaryList. ListRefreshCallback then
 * calls onLoadResult, which pushes one list to the adapter, may trigger an automatic refresh, and
 * records itemCount. Subclasses supply the adapter.
 */
package cn.melrenia.qjm.ui.fragment.base;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonUtils;
import cn.melrenia.qjm.ui.base.BasePullRefreshFragment;

public abstract class BaseListFragment<T extends model.BaseEntity> extends BasePullRefreshFragment<T> {
    @Override
    protected Class getModelClass() {
        // Fixed to NewsEntity, whatever T is.
        return entity.NewsEntity.class;
    }

    @Override
    protected void bindRefreshCallbacks() {
        setRefreshCallbacks(new ListRefreshCallback(this), new ListDataCallback(this));
    }

    protected void setLoadingState(boolean showProgress) {
        // onLoadResult passes isRefresh here: false appends primaryList to the adapter, and true
        // replaces the adapter's items with secondaryList.
        if (!showProgress) {
            listAdapter.addItems(primaryList);
        } else {
            listAdapter.setItems(secondaryList);
        }
    }

    /**
     * <p>在刷新操作结束后调用。
     */
    protected void onLoadResult(boolean isRefresh, boolean hasMore) {
        setLoadingState(isRefresh);
        // A non-refresh load starts a pull-refresh only when the network is up and the cache entry
        // for cacheKey has expired.
        if (!isRefresh && appContext.isNetworkAvailable() && cacheStore.isCacheExpired(cacheKey)) {
            refreshLayout.autoRefresh();
        }
        itemCount = listAdapter.getItemCount();
    }

    /**
     * <p>保存本次加载到的主列表数据。
     *
     * @param data 本次加载的数据
     */
    protected void fillPrimaryList(model.ListResult<T> data) {
        // Both lists are emptied so that only the latest load is held.
        primaryList.clear();
        secondaryList.clear();

        primaryList.addAll(data.getItems());
    }

    /**
     * <p>保存本次加载到的次列表数据，数据为空时清空两个列表。
     *
     * @param data 本次加载的数据
     */
    protected void fillSecondaryList(model.ListResult<T> data) {
        // Null or empty data clears both lists, so a following refresh leaves the adapter empty.
        if (data == null || CommonUtils.isEmptyList(data.getItems())) {
            primaryList.clear();
            secondaryList.clear();
            return;
        }
        primaryList.clear();
        secondaryList.clear();
        secondaryList.addAll(data.getItems());
    }

    /**
     * <p>创建适配器并绑定到 RecyclerView。
     */
    @Override
    protected void setupAdapter() {
        super.setupAdapter();

        adapter.BaseListAdapter rvAdapter = createAdapter();
        listAdapter = rvAdapter;
        //为RecyclerView绑定适配器
        recyclerView.setAdapter(rvAdapter);
    }

    /**
     * <p>创建列表适配器。
     */
    protected abstract adapter.BaseListAdapter<T> createAdapter();

    @Override
    protected void buildUrl() {
        // For example, categoryId 3 and pageIndex 2 give "newslist_3_pageIndex_2".
        cacheKey = "newslist_" + categoryId + "_pageIndex_" + pageIndex;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_main_news;
    }
}
