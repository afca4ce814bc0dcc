package cn.melrenia.qjm.adapter.photomatch;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;

/**
 * Rows of a contest's ranking, each its text.
 */
public class RankAdapter<T> extends BaseItemAdapter<T> {

    /**
     * Rows come from the base: the picture, if any, and the item's text.
     */
    public RankAdapter(String cacheKey) {
    }
}
