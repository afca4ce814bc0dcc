/*
 * Holds topic items in the base adapter and also exposes them to AdapterView lists through
 * listAdapter, which counts and fetches through the outer adapter's methods. Each row is a padded
 * TextView of title and date. Binding records non-empty image addresses in imageUriSet. showAll
 * moves the staged items in and then refreshes both adapters.
 */
package cn.melrenia.qjm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.bean.entity.SpecialItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The items of a special topic, each its title and date, shown in a plain list through
 * {@link #listAdapter}; keeps the addresses of the images it shows so the screen can release them.
 */
public class DataHolder<T extends SpecialItem> extends BaseItemAdapter<T> {

    public final Set<String> imageUriSet = new HashSet<>();

    public final BaseAdapter listAdapter;

    public DataHolder(final Context context) {
        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return getDataCount();
            }

            @Override
            public Object getItem(int position) {
                return DataHolder.this.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled view only if it is a TextView, since bindItem casts to one.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                // 24 raw pixels on each side, not density-scaled.
                view.setPadding(24, 24, 24, 24);
                bindItem(view, DataHolder.this.getItem(position));
                return view;
            }
        };
    }

    @Override
    protected void bindItem(View view, T item) {
        ((TextView) view).setText(item.getTitle() + "\n" + item.getPubDate());
        // getImageUrl must not be null here; an empty address is skipped.
        if (!item.getImageUrl().isEmpty()) {
            imageUriSet.add(item.getImageUrl());
        }
    }

    @Override
    public void showAll() {
        super.showAll();
        // The base showAll refreshes only the RecyclerView side, so the plain list is told here.
        listAdapter.notifyDataSetChanged();
    }
}
