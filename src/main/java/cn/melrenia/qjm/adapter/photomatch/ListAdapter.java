package cn.melrenia.qjm.adapter.photomatch;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;

/**
 * Rows of the categories of the published works, each its text.
 */
public class ListAdapter<T> extends BaseItemAdapter<T> {

    /**
     * Rows come from the base: the picture, if any, and the item's text.
     */
    public ListAdapter() {
    }
}
