package cn.melrenia.qjm.adapter.photomatch;

import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.bean.photomatch.PhotoMatch;

/**
 * Rows of the works of a contest, each its text.
 */
public class PhotoMatchAdapter<T extends PhotoMatch> extends BaseItemAdapter<T> {

    /**
     * Rows come from the base: the picture, if any, and the item's text.
     */
    public PhotoMatchAdapter(int id) {
    }
}
