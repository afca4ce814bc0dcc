/*
 * A variant of the vod list screen that keeps the parent's layout, item clicks and category grid,
 * but loads through VodIndexViewModel and caches under its own key.
 */
package cn.melrenia.qjm.ui.fragment.media.vod;

import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.model.list.vod.VodIndexViewModel;
import cn.melrenia.qjm.ui.view.list.ListItemDecoration;

import org.xutils.common.util.LogUtil;

/**
 * 点播节目列表
 */
public class TvIndexVodListFragment extends VodlListFragment{
    @Override
    protected Class<? extends BaseListViewModel> getViewModelClass() {
        return VodIndexViewModel.class;
    }

    @Override
    protected void initAdapter() {
        // This overrides the parent without calling super, so only this key is set. For example,
        // catId 12 gives "tv_index_vod_list_12_index_0", which stays separate from the parent's
        // "vod_list_12_index_0".
        cacheKey = "tv_index_vod_list_"+ catId+"_index_"+0;
        LogUtil.e("cacheKey--------------------->"+ cacheKey);
    }

    @Override
    protected ListItemDecoration createModel() {
        return new ListItemDecoration();
    }


}
