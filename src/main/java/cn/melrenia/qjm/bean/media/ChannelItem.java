/*
 * Adds to the base item the programme name, the video flag and an optional detail, all read from
 * the same JSON object.
 */
package cn.melrenia.qjm.bean.media;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * A live radio or TV channel and the program it plays now.
 */
public class ChannelItem extends ApiResult {
    private final String programName;
    private final boolean video;
    private final ChannelDetail detail;

    public ChannelItem(JSONObject json) {
        super(json);
        programName = json.optString("program");
        video = json.optBoolean("video");
        // Without a "detail" key the detail is null, so callers must check it before reading its
        // play URL.
        detail = json.has("detail") ? new ChannelDetail(json.optJSONObject("detail")) : null;
    }

    public String getProgramName() {
        return programName;
    }

    public boolean isVideo() {
        return video;
    }

    public ChannelDetail getDetail() {
        return detail;
    }
}
