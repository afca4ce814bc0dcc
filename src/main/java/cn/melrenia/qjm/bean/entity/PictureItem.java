package cn.melrenia.qjm.bean.entity;

import org.json.JSONObject;

/**
 * One picture of a picture group, with its caption.
 */
public class PictureItem {
    private final String url;
    private final String caption;

    /**
     * A missing url or caption reads as an empty string, never null.
     */
    public PictureItem(JSONObject json) {
        url = json.optString("url");
        caption = json.optString("caption");
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }
}
