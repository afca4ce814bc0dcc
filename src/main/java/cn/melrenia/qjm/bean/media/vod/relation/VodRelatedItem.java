package cn.melrenia.qjm.bean.media.vod.relation;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * Another programme of the same author, with its cover.
 */
public class VodRelatedItem extends ApiResult {
    private final String cover;

    public VodRelatedItem(JSONObject json) {
        super(json);
        // cover is empty, not null, when the answer has none.
        cover = json.optString("cover");
    }

    public String getCover() {
        return cover;
    }
}
