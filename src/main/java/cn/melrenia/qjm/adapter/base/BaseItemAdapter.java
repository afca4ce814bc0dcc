package cn.melrenia.qjm.adapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the app's list adapters: the items shown, the items staged to be shown next, the
 * addresses of the pictures shown, and a click listener that gets the row, tagged with its
 * position. A row is a text line unless a subclass makes and binds its own.
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<BaseItemAdapter.Holder> {

    public interface OnItemClickListener {
        void onClick(View view);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View view) {
            super(view);
        }
    }

    protected final List<T> items = new ArrayList<>();
    private final List<T> staged = new ArrayList<>();
    public final Set<String> imageUrls = new HashSet<>();
    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Puts these items in place of those held; the caller tells the list. */
    public void setData(List<T> list) {
        items.clear();
        items.addAll(list);
    }

    /** Adds these items after those held; the caller tells the list. */
    public void addData(List<T> list) {
        items.addAll(list);
    }

    /** Shows these items in place of those shown. */
    public void setItems(List<T> list) {
        setData(list);
        notifyDataSetChanged();
    }

    /** Shows these items after those shown. */
    public void addItems(List<T> list) {
        addData(list);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /** Stages an item for the next {@link #showAll}. */
    public void addItem(T item) {
        staged.add(item);
    }

    /** Shows all the staged items in place of those shown. */
    public void showAll() {
        setItems(new ArrayList<>(staged));
        staged.clear();
    }

    public List<T> getDataList() {
        return items;
    }

    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The view of a row; a text line by default. */
    protected View createItemView(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setPadding(24, 24, 24, 24);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Shows the item in its row; the default row shows the item's text. */
    protected void bindItem(View view, T item) {
        ((TextView) view).setText(String.valueOf(item));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(createItemView(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bindItem(holder.itemView, items.get(position));
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
    }
}
