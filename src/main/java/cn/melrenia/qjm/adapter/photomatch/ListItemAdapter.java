package cn.melrenia.qjm.adapter.photomatch;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;

/**
 * Rows of the recommendations of a contest, each its text.
 */
public class ListItemAdapter<T> extends BaseItemAdapter<T> {

    /**
     * Rows come from the base: the picture, if any, and the item's text.
     */
    public ListItemAdapter() {
    }
}
