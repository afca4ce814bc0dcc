/*
 * Lists a programme's tags with picture and title; setData here also refreshes the whole list,
 * which the base setData does not.
 */
package cn.melrenia.qjm.adapter.vod;

import cn.melrenia.qjm.bean.media.vod.relation.VodTagItem;
import cn.melrenia.qjm.adapter.GenericListAdapter;

import java.util.List;

/**
 * The tags of a programme.
 */
public class TagVodAdapter extends GenericListAdapter<VodTagItem> {

    @Override
    public void setData(List<VodTagItem> list) {
        super.setData(list);
        notifyDataSetChanged();
    }
}
