package cn.melrenia.qjm.adapter.vod;

import cn.melrenia.qjm.bean.media.vod.VodCategory;
import cn.melrenia.qjm.d.GenericListAdapter;

/**
 * The on-demand programmes, each its title.
 */
public class VodListViewModel extends GenericListAdapter<VodCategory> {
}
