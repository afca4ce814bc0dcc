/*
 * Lets a RecyclerView reorder an ImageAdapter's items by vertical drags and delete one with a
 * sideways swipe. ItemTouchHelper asks getMovementFlags which gestures a row allows, calls onMove
 * for each step of a drag and calls onSwiped once a row is swiped away. Both change the adapter's
 * list in place and notify the adapter. Only then do they pass the positions to the optional
 * DragListener.
 */
package cn.melrenia.qjm.compotent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.adapter.photomatch.ImageAdapter;

import java.util.Collections;

/**
 * Sorts the pictures of the upload list by dragging them up or down, and removes one swiped
 * sideways; the listener is told of each.
 */
public class DragSortCallback extends ItemTouchHelper.Callback {

    /**
     * Its calls come after the adapter's list and views already show the change.
     */
    public interface DragListener {
        void onItemDismiss(int position);

        void onItemMove(int from, int to);
    }

    private final ImageAdapter<?> adapter;
    private DragListener dragListener;

    public DragSortCallback(ImageAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Every row allows the same gestures: dragging up or down, and swiping toward the start or
        // the end.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        // A long drag arrives as many onMove calls, so each call swaps only the two positions it
        // is given rather than moving the item from the start of the drag to its end.
        Collections.swap(adapter.getItems(), fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
        if (dragListener != null) {
            dragListener.onItemMove(fromPosition, toPosition);
        }
        // Returning true tells ItemTouchHelper the move happened, so it goes on tracking the item
        // at its new position.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read before the removal, so the listener gets the index the item had;
        // that index now belongs to the next item, if there is one.
        int position = viewHolder.getAdapterPosition();
        adapter.getItems().remove(position);
        adapter.notifyItemRemoved(position);
        if (dragListener != null) {
            dragListener.onItemDismiss(position);
        }
    }
}
