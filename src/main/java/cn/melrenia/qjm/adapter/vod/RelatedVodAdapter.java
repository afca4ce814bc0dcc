/*
 * Lists an author's related programmes with picture and title; a row click opens the play screen
 * for that programme's id.
 */
package cn.melrenia.qjm.adapter.vod;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.bean.media.vod.relation.VodRelatedItem;
import cn.melrenia.qjm.adapter.GenericListAdapter;
import cn.melrenia.qjm.ui.media.MediaVodDetailPlayActivity;

import java.util.List;

/**
 * The author's other programmes; a tap plays the programme.
 */
public class RelatedVodAdapter extends GenericListAdapter<VodRelatedItem> {

    public RelatedVodAdapter(AppContext appContext, final Activity activity) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The base bind tags each row with its position, which picks the programme.
                VodRelatedItem item = getItem((Integer) view.getTag());
                activity.startActivity(new Intent(activity, MediaVodDetailPlayActivity.class).putExtra("id", item.getId()));
            }
        });
    }

    @Override
    public void setData(List<VodRelatedItem> list) {
        // Unlike the base setData, also refreshes the list after replacing the data.
        super.setData(list);
        notifyDataSetChanged();
    }
}
