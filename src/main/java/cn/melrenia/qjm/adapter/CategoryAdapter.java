/*
 * Binds each category's picture and title through the base row; setData here also refreshes the
 * whole list.
 */
package cn.melrenia.qjm.adapter;

import cn.melrenia.qjm.bean.media.vod.VodCategory;

import java.util.List;

/**
 * The grid of on-demand categories.
 */
public class CategoryAdapter extends GenericListAdapter<VodCategory> {

    @Override
    public void setData(List<VodCategory> list) {
        super.setData(list);
        notifyDataSetChanged();
    }
}
