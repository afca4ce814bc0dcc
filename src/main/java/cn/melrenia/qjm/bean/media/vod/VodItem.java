package cn.melrenia.qjm.bean.media.vod;

import cn.melrenia.qjm.net.entity.base.DataResult;

/**
 * A page of the on-demand list with the category grid shown above it.
 */
public class VodItem extends DataResult<VodCategory> {
    /**
     * The category grid, kept apart from this page's own items; never null.
     */
    private final DataResult<VodCategory> categories = new DataResult<>();

    public DataResult<VodCategory> getCategories() {
        return categories;
    }
}
