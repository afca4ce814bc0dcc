package cn.melrenia.qjm.ui.fragment.media;

import cn.melrenia.qjm.d.NewsListViewModel;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListAdapter;
import cn.melrenia.qjm.f.a.e.TvIndexAdapter;
import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.bean.news.NewsListResult;
import cn.melrenia.qjm.ui.service.ContentService;
import cn.melrenia.qjm.ui.fragment.base.BaseViewModelListFragment;

import org.xutils.common.util.LogUtil;

/**
 * The fourth type argument is NewsListViewModel, created by incrementPage as the list's adapter.
 */
public class TvIndexNewsListFragment extends BaseViewModelListFragment<NewsInfo, NewsListResult<NewsInfo>, TvIndexAdapter, NewsListViewModel>  {

    @Override
    protected  Class<? extends BaseListAdapter> getViewModelClass(){
        return TvIndexAdapter.class;
    }

    @Override
    protected void initAdapter() {
        // Prefix "tv_newslist_" keeps this cache apart from the base "newslist_" key for the same
        // pageStart.
        cacheKey="tv_newslist_"+pageStart+"_index_0";
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    @Override
    protected ContentService createModel() {
        return new ContentService();
    }

    @Override
    protected NewsListViewModel incrementPage() {
        return new NewsListViewModel();
    }


}
