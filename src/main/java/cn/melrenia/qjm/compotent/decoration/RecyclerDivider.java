package cn.melrenia.qjm.compotent.decoration;

import android.content.Context;

import decoration.LineDivider;

/**
 * A one-pixel line between the rows of a list of the given orientation.
 */
public class RecyclerDivider extends LineDivider {

    /**
     * The second argument is fixed at 1 for every list.
     */
    public RecyclerDivider(Context context, int orientation) {
        super(context, 1);
    }
}
