package cn.melrenia.qjm.adapter.photomatch;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;

/**
 * Rows of the works a search found, each its text.
 */
public class SearchItemAdapter<T> extends BaseItemAdapter<T> {

    /**
     * Rows come from the base: the picture, if any, and the item's text.
     */
    public SearchItemAdapter(int id) {
    }
}
