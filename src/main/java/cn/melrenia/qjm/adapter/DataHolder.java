package cn.melrenia.qjm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.bean.entity.SpecialItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The items of a special topic, each its title and date; keeps the addresses of the images it
 * shows so the screen can release them.
 */
public class DataHolder<T extends SpecialItem> extends BaseItemAdapter<T> {

    public final Set<String> imageUriSet = new HashSet<>();
    private final Context context;

    public DataHolder(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        T item = getItem(position);
        view.setPadding(24, 24, 24, 24);
        view.setText(item.getTitle() + "\n" + item.getPubDate());
        if (!item.getImageUrl().isEmpty()) {
            imageUriSet.add(item.getImageUrl());
        }
        return view;
    }
}
