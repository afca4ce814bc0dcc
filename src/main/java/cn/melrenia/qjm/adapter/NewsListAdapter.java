package cn.melrenia.qjm.adapter;

import android.view.View;

import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.util.StringUtil;

/**
 * A list of news items, each its picture, title and date.
 */
public class NewsListAdapter extends GenericListAdapter<NewsInfo> {

    @Override
    protected void bindItem(View view, NewsInfo item) {
        // The date goes on a second line under the title.
        bindRow(view, item.getPictureUrl(), item.getTitle() + "\n" + StringUtil.formatDate(item.getPubDate()));
    }
}
