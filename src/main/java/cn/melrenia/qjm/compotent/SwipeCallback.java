/*
 * Turns touches on a RecyclerView into taps and long presses on rows, which subclasses handle.
 * onInterceptTouchEvent passes every event to a GestureDetector but never claims the event, so
 * scrolling and the rows' own clicks keep working. The detector's callbacks find the row under the
 * touch point and pass its ViewHolder to onItemClick or onItemLongClick.
 */
package cn.melrenia.qjm.compotent;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells a tap and a long press on a row of the list.
 */
public abstract class SwipeCallback extends RecyclerView.SimpleOnItemTouchListener {
    private final GestureDetector detector;

    public SwipeCallback(final RecyclerView recyclerView) {
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A touch between rows or below the last row finds no child and is ignored.
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    onItemClick(recyclerView.getChildViewHolder(row));
                }
                // This consumes the tap only for the detector; the RecyclerView still gets the
                // event, because onInterceptTouchEvent returns false.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    onItemLongClick(recyclerView.getChildViewHolder(row));
                }
            }
        });
    }

    public abstract void onItemClick(RecyclerView.ViewHolder holder);

    public abstract void onItemLongClick(RecyclerView.ViewHolder holder);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        detector.onTouchEvent(e);
        // Returning false leaves the gesture to the RecyclerView and its children.
        return false;
    }
}
