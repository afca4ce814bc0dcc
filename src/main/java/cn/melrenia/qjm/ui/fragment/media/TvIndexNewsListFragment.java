/*
 * Lists TV index news through the base list fragment. It loads with TvIndexNewsListViewModel,
 * caches under a tv_newslist_ key, fills a NewsListAdapter, and returns a ContentService from
 * createModel. Item taps, lifecycle handling, auto-refresh and catId filtering come from the base
 * class unchanged.
 */
package cn.melrenia.qjm.ui.fragment.media;

import cn.melrenia.qjm.adapter.NewsListAdapter;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.mvvm.viewmodel.TvIndexNewsListViewModel;
import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.bean.news.NewsListResult;
import cn.melrenia.qjm.ui.service.ContentService;
import cn.melrenia.qjm.ui.fragment.base.BaseViewModelListFragment;

import org.xutils.common.util.LogUtil;

public class TvIndexNewsListFragment extends BaseViewModelListFragment<NewsInfo, NewsListResult<NewsInfo>, TvIndexNewsListViewModel, NewsListAdapter>  {

    @Override
    protected  Class<? extends BaseListViewModel> getViewModelClass(){
        return TvIndexNewsListViewModel.class;
    }

    @Override
    protected void initAdapter() {
        // Prefix "tv_newslist_" keeps this cache apart from the base "newslist_" key for the same
        // catId.
        cacheKey="tv_newslist_"+catId+"_index_0";
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    @Override
    protected ContentService createModel() {
        return new ContentService();
    }

    @Override
    protected NewsListAdapter createAdapter() {
        return new NewsListAdapter();
    }


}
