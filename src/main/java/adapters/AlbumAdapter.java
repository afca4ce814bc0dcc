/*
 * Shows albums in a RecyclerView: onCreateViewHolder builds a vertical column with a square cover
 * half the screen wide above a text line, and onBindViewHolder fills it from the item. Covers are
 * decoded at reduced size on their first bind and kept in the public cache by path, so later binds
 * of the same album reuse the bitmap. replaceAll and addAll change the list and refresh all rows.
 * A click reaches the listener with the row view, whose tag is its position.
 */
package adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import events.ItemEvents;
import models.Album;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The albums, each its cover (a file or a content address) and "name (count)"; a click hands the
 * item view, tagged with its position, to the listener.
 */
public class AlbumAdapter<T extends Album> extends RecyclerView.Adapter<AlbumAdapter.Holder> {

    /** Cover thumbnails by path. */
    public final Map<String, Bitmap> cache = new HashMap<>();

    private final List<T> items = new ArrayList<>();
    /**
     * Read when a row is clicked, not when it is bound, so it may be set or changed after the rows
     * are shown.
     */
    private ItemEvents.ItemClickListener listener;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        /**
         * Takes the children by index, so it depends on onCreateViewHolder adding the cover first
         * and the text second.
         */
        Holder(LinearLayout view) {
            super(view);
            cover = (ImageView) view.getChildAt(0);
            name = (TextView) view.getChildAt(1);
        }
    }

    public void setOnItemClickListener(ItemEvents.ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Gives null for any position outside 0 to size-1 instead of throwing.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void replaceAll(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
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
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // Half the screen width, e.g. 540 px on a 1080 px screen, used for both sides of the
        // cover.
        int side = parent.getResources().getDisplayMetrics().widthPixels / 2;
        ImageView cover = new ImageView(parent.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(cover, new LinearLayout.LayoutParams(side, side));
        view.addView(new TextView(parent.getContext()));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.name.setText(item.getName() + " (" + item.getCount() + ")");
        // A path whose decode failed is stored with null, which get cannot tell apart from an
        // absent path, so that cover is tried again on each bind.
        Bitmap thumb = cache.get(item.getPath());
        if (thumb == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps one pixel in eight each way, so a 4000x3000 photo decodes to 500x375.
            options.inSampleSize = 8;
            Uri cover = Uri.parse(item.getPath());
            // A plain path such as /sdcard/a.jpg has no scheme and is opened as a file; only
            // content addresses go through the content resolver.
            try (InputStream in = "content".equals(cover.getScheme())
                    ? holder.itemView.getContext().getContentResolver().openInputStream(cover) : new FileInputStream(item.getPath())) {
                thumb = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // A missing file or unreadable stream leaves the row with no cover, but its name
                // is still shown.
                thumb = null;
            }
            cache.put(item.getPath(), thumb);
        }
        holder.cover.setImageBitmap(thumb);
        // The position at bind time; the listener reads it back from the view to find the album.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
