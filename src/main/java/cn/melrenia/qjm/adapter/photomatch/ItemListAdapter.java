package cn.melrenia.qjm.adapter.photomatch;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;

/**
 * Rows of the comments on a picture, each its text.
 */
public class ItemListAdapter<T> extends BaseItemAdapter<T> {

    /**
     * Rows come from the base: the picture, if any, and the item's text.
     */
    public ItemListAdapter() {
    }
}
