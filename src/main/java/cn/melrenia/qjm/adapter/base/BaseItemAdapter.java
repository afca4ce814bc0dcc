package cn.melrenia.qjm.adapter.base;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: the items shown, the items staged to be shown next, and a
 * click listener that gets the item view, tagged with its position.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    public interface OnItemClickListener {
        void onClick(View view);
    }

    protected final List<T> items = new ArrayList<>();
    private final List<T> staged = new ArrayList<>();
    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Stages an item for the next {@link #showAll}. */
    public void addItem(T item) {
        staged.add(item);
    }

    /** Shows all the staged items in place of those shown. */
    public void showAll() {
        items.clear();
        items.addAll(staged);
        staged.clear();
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Tags the view with its position and hands its clicks to the listener. */
    protected View bindClick(View view, int position) {
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
        return view;
    }
}
