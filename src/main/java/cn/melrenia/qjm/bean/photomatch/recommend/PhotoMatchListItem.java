package cn.melrenia.qjm.bean.photomatch.recommend;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * A recommendation of a contest: a set of chosen pictures.
 */
public class PhotoMatchListItem extends ApiResult {

    public PhotoMatchListItem(JSONObject json) {
        super(json);
    }

    @Override
    public String toString() {
        // Only the title; every field comes from the base ApiResult.
        return title;
    }
}
