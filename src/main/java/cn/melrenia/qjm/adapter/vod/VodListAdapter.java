package cn.melrenia.qjm.adapter.vod;

import cn.melrenia.qjm.bean.media.vod.VodCategory;
import cn.melrenia.qjm.adapter.GenericListAdapter;

/**
 * The on-demand programmes, each its title.
 */
public class VodListAdapter extends GenericListAdapter<VodCategory> {
}
