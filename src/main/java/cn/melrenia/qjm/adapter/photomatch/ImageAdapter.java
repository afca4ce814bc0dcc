/*
 * Lists the pictures chosen for upload as rows of a name, which takes the spare width, and a
 * replace button. It works on the caller's list itself, so addItems changes the same list the
 * caller holds; changes the caller makes need the caller to refresh. A button press reports the
 * row's current position to the listener, which does the replacing.
 */
package cn.melrenia.qjm.adapter.photomatch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.model.photomatch.image.PhotoItem;

import java.util.List;

/**
 * The pictures picked for upload, in the given list itself, each its name and a button that
 * replaces it.
 */
public class ImageAdapter<T extends PhotoItem> extends RecyclerView.Adapter<ImageAdapter.Holder> {

    public interface OnImageReplaceListener {
        void onImageReplace(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button replace;

        Holder(LinearLayout view) {
            super(view);
            name = (TextView) view.getChildAt(0);
            replace = (Button) view.getChildAt(1);
        }
    }

    private final List<T> items;
    private final OnImageReplaceListener listener;

    /**
     * The list is kept, not copied, and must be modifiable for addItems to work.
     */
    public ImageAdapter(List<T> items, OnImageReplaceListener listener) {
        this.items = items;
        // Called without a null check, so it must not be null.
        this.listener = listener;
    }

    public List<T> getItems() {
        return items;
    }

    public void addItems(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the name all the width the button leaves.
        row.addView(new TextView(parent.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button replace = new Button(parent.getContext());
        replace.setText("替换");
        row.addView(replace);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        holder.name.setText(items.get(position).getName());
        holder.replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, so a row moved since binding reports where it
                // is now; this is NO_POSITION (-1) while the adapter's data is being updated.
                listener.onImageReplace(holder.getAdapterPosition());
            }
        });
    }
}
