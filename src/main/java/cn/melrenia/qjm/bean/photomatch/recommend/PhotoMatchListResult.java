/*
 * Reads a page of contest recommendations; each element of the answer's "data" array becomes one
 * PhotoMatchListItem.
 */
package cn.melrenia.qjm.bean.photomatch.recommend;

import cn.melrenia.qjm.bean.common.list.ApiResult;

import org.json.JSONObject;

/**
 * A page of a contest's recommendations.
 */
public class PhotoMatchListResult extends ApiResult<PhotoMatchListItem> {

    public PhotoMatchListResult(JSONObject json) {
        super(json, PhotoMatchListItem::new);
    }
}
