package cn.melrenia.qjm.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.net.entity.base.ApiResult;
import cn.melrenia.qjm.util.StringUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the app's list adapters: the items shown, the items staged to be shown next, the
 * addresses of the pictures shown, and a click listener that gets the row, tagged with its
 * position. A row is the item's picture, if it has one, and a text line, unless a subclass makes
 * and binds its own.
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<BaseItemAdapter.Holder> {

    /**
     * Gets the row that was tapped; its tag is the position.
     */
    public interface OnItemClickListener {
        void onClick(View view);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View view) {
            super(view);
        }
    }

    protected final List<T> items = new ArrayList<>();
    /**
     * Staged items stay off screen until showAll.
     */
    private final List<T> staged = new ArrayList<>();
    /**
     * Every picture bound is recorded here; nothing in this class removes them.
     */
    public final Set<String> imageUrls = new HashSet<>();
    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Puts these items in place of those held; the caller tells the list. */
    public void setData(List<T> list) {
        // Does not notify. setItems and the overriding subclasses do.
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

    /**
     * Removes only the first item equal to the one given.
     */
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
        // Passes a copy, so clearing the staged list next leaves the shown items in place.
        setItems(new ArrayList<>(staged));
        staged.clear();
    }

    public List<T> getDataList() {
        // The live list; changes made through it show only after a notify.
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

    /** The view of a row: a picture and a text line. */
    protected View createItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_row, parent, false);
    }

    /** Shows the item in its row: its picture, if it has one, and its text. */
    protected void bindItem(View view, T item) {
        // Items that are not an ApiResult get no picture, and their text comes from toString.
        bindRow(view, item instanceof ApiResult ? ((ApiResult) item).getPictureUrl() : null, String.valueOf(item));
    }

    /** Shows the text and the picture (none when the address is empty), and records its address. */
    protected void bindRow(View view, String pictureUrl, CharSequence text) {
        ((TextView) view.findViewById(R.id.item_text)).setText(text);
        SimpleDraweeView picture = view.findViewById(R.id.item_picture);
        // Set on every bind, since a reused row may still hold the last item's state. GONE takes
        // no space.
        picture.setVisibility(StringUtil.isEmpty(pictureUrl) ? View.GONE : View.VISIBLE);
        if (!StringUtil.isEmpty(pictureUrl)) {
            picture.setImageURI(pictureUrl);
            imageUrls.add(pictureUrl);
        }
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
        // The listener is read at click time, so one set after binding still gets the clicks.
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
