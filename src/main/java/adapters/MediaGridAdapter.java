/*
 * Shows media items in a grid of squares a third of the screen wide, each a picture loaded by
 * Glide from its file path with a check box over it. Selection lives in the selected list, not in
 * the views: each bind sets the box from that list, and a click on the box adds or removes the
 * item there. How many can be picked is fixed at construction as maxCount minus selectedCount.
 * getSelectedItems hands out the live list, so the caller sees later changes.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import events.ItemEvents;
import models.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of media items, each with a box that selects it. Only maxCount less the items already
 * selected elsewhere can be selected; a click on the picture hands its view, tagged with the
 * position, to the listener.
 */
public class MediaGridAdapter<T extends MediaItem> extends RecyclerView.Adapter<MediaGridAdapter.Holder> {

    private final Context context;
    /**
     * With maxCount 9 and 3 already picked elsewhere, at most 6 items can be selected here; zero
     * or less blocks every new pick.
     */
    private final int freeSlots;
    private final List<T> items = new ArrayList<>();
    /**
     * Picks in click order; contains and remove match items by their equals.
     */
    private final List<T> selected = new ArrayList<>();
    private ItemEvents.ItemClickListener listener;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        /**
         * Relies on onCreateViewHolder adding the image before the check box.
         */
        Holder(FrameLayout view) {
            super(view);
            image = (ImageView) view.getChildAt(0);
            check = (CheckBox) view.getChildAt(1);
        }
    }

    public MediaGridAdapter(Context context, int selectedCount, int maxCount) {
        this.context = context;
        this.freeSlots = maxCount - selectedCount;
    }

    public void setOnItemClickListener(ItemEvents.ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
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

    public List<T> getSelectedItems() {
        return selected;
    }

    /**
     * Empties the picks and rebinds every row so each box shows unchecked.
     */
    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout view = new FrameLayout(context);
        // A third of the screen width, e.g. 360 px on a 1080 px screen.
        int side = parent.getResources().getDisplayMetrics().widthPixels / 3;
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(image, new FrameLayout.LayoutParams(side, side));
        view.addView(new CheckBox(context));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final T item = items.get(position);
        Glide.with(context).load(new File(item.getPath())).into(holder.image);
        // The listener reads this back from the clicked view to find the item.
        holder.image.setTag(position);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Drops any change listener so the setChecked below only redraws the box.
        holder.check.setOnCheckedChangeListener(null);
        // The box shows the list's state, not whatever the recycled view last held.
        holder.check.setChecked(selected.contains(item));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box; these branches decide from the list
                // alone, and the last line sets the box to match.
                if (selected.contains(item)) {
                    selected.remove(item);
                } else if (selected.size() < freeSlots) {
                    selected.add(item);
                } else {
                    // With every free slot used, a click on an unpicked item adds nothing and
                    // shows a short notice with the limit.
                    Toast.makeText(context, "最多选择" + freeSlots + "项", Toast.LENGTH_SHORT).show();
                }
                // Undoes the click's toggle when the item was refused, and agrees with the list
                // otherwise.
                holder.check.setChecked(selected.contains(item));
            }
        });
    }
}
