package cn.melrenia.qjm.bean.photomatch;

import cn.melrenia.qjm.bean.common.list.ApiResult;

import org.json.JSONObject;

/**
 * The categories of a contest's published works.
 */
public class PhotoMatchList extends ApiResult<PhotoMatch> {

    public PhotoMatchList() {
    }

    public PhotoMatchList(JSONObject json) {
        // Each category becomes a PhotoMatchItem, held as a PhotoMatch.
        super(json, PhotoMatchItem::new);
    }
}
