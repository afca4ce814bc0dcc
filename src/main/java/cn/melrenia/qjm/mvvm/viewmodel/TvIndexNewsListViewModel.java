/*
 * Loads the TV index's news under the action json|tvnews. Each element of the answer's data array
 * is read into a NewsInfo, and the NewsInfo items are collected in a NewsListResult. Only the
 * action and the parsing differ from the base list view model.
 */
package cn.melrenia.qjm.mvvm.viewmodel;

import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.bean.news.NewsListResult;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * The view model of the TV index's news list.
 */
public class TvIndexNewsListViewModel extends BaseListViewModel<NewsListResult<NewsInfo>> {

    @Override
    protected String getAction() {
        return "json|tvnews";
    }

    @Override
    protected NewsListResult<NewsInfo> parse(JSONObject json) {
        NewsListResult<NewsInfo> result = new NewsListResult<>();
        ApiResult.read(json.optJSONArray("data"), NewsInfo::new, result.getList());
        return result;
    }
}
