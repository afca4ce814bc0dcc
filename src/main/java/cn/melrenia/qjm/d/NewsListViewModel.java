package cn.melrenia.qjm.d;

import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.util.StringUtil;

/**
 * A list of news items, each its title and date.
 */
public class NewsListViewModel extends GenericListAdapter<NewsInfo> {

    @Override
    protected void bindItem(View view, NewsInfo item) {
        ((TextView) view).setText(item.getTitle() + "\n" + StringUtil.formatDate(item.getPubDate()));
    }
}
