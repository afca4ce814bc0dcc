package cn.melrenia.qjm.adapter;

import cn.melrenia.qjm.bean.media.play.PlayItem;

/**
 * A channel's play list, each programme its title.
 */
public class GenericPlayListAdapter<T extends PlayItem> extends GenericListAdapter<T> {
}
