package cn.melrenia.qjm.bean.media.play;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * A programme of a channel's play list and the stream that plays it.
 */
public class PlayItem extends ApiResult {

    public PlayItem(JSONObject json) {
        super(json);
    }
}
