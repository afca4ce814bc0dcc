package cn.melrenia.qjm.bean.news;

import cn.melrenia.qjm.net.entity.base.DataResult;

/**
 * A page of news items.
 */
public class NewsListResult<T extends NewsInfo> extends DataResult<T> {
}
