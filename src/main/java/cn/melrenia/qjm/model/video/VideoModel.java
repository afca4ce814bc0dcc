package cn.melrenia.qjm.model.video;

import cn.melrenia.qjm.bean.news.NewsInfo;

import org.json.JSONObject;

/**
 * A video item: its article and the video with its cover.
 */
public class VideoModel extends NewsInfo {
    private final String videoUrl;
    private final String thumbnail;

    public VideoModel(JSONObject json) {
        super(json);
        // Missing keys become "".
        videoUrl = json.optString("videourl");
        thumbnail = json.optString("thumbnail");
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
