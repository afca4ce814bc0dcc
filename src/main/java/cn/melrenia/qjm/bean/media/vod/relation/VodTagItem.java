package cn.melrenia.qjm.bean.media.vod.relation;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * A tag of an on-demand programme.
 */
public class VodTagItem extends ApiResult {

    /**
     * Reads only the fields the base ApiResult reads.
     */
    public VodTagItem(JSONObject json) {
        super(json);
    }
}
