package cn.melrenia.qjm.bean.media;

import org.json.JSONObject;

/**
 * Where a channel is played outside its own stream.
 */
public class ChannelDetail {
    private final String playUrl;

    public ChannelDetail(JSONObject json) {
        // Empty, not null, when the detail has no playurl.
        playUrl = json.optString("playurl");
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
