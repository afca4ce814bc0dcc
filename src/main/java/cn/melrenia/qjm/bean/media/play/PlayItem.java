package cn.melrenia.qjm.bean.media.play;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import com.devbrackets.android.playlistcore.api.PlaylistItem;

import org.json.JSONObject;

/**
 * A programme of a channel's play list, the stream that plays it and the channel it is on.
 */
public class PlayItem extends ApiResult implements PlaylistItem {
    private final long channelId;
    private final String channelName;
    private final String liveUrl;

    public PlayItem(JSONObject json) {
        super(json);
        // A missing cid reads as 0; missing names and urls read as empty strings.
        channelId = json.optLong("cid");
        channelName = json.optString("channelname");
        liveUrl = json.optString("liveurl");
    }

    @Override
    public String getMediaUrl() {
        // The playlist plays the base item's url, not liveUrl.
        return url;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLiveUrl() {
        return liveUrl;
    }
}
