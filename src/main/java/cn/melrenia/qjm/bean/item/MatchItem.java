package cn.melrenia.qjm.bean.item;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * An entry of a list that opens a web page.
 */
public class MatchItem extends ApiResult {

    /**
     * Reads only the fields the base ApiResult reads.
     */
    public MatchItem(JSONObject json) {
        super(json);
    }
}
