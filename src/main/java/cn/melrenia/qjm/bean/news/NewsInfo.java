/*
 * Extends the base item with the news fields read from the same JSON object; missing keys read as
 * 0 or empty text. The image URL also serves as the picture URL, so setImageUrl changes what
 * getPictureUrl returns as well.
 */
package cn.melrenia.qjm.bean.news;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * A content item of the service: its text, where it is from and where it is shown on the web.
 */
public class NewsInfo extends ApiResult {
    private int catalog;
    private String source;
    private String author;
    private String pubDate;
    private String body;
    private String imageUrl;
    private String notice;

    /**
     * Leaves every field null or 0, for code that fills the item through the setters.
     */
    public NewsInfo() {
    }

    public NewsInfo(JSONObject json) {
        super(json);
        catalog = json.optInt("catalog");
        source = json.optString("source");
        author = json.optString("author");
        pubDate = json.optString("pubdate");
        body = json.optString("body");
        imageUrl = json.optString("image");
        notice = json.optString("notice");
    }

    public int getCatalog() {
        return catalog;
    }

    public String getSource() {
        return source;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Answers with the value of the "image" key, or with what setImageUrl last set.
     */
    @Override
    public String getPictureUrl() {
        return imageUrl;
    }

    /** The service's note on the item, if any. */
    public String getNotice() {
        return notice;
    }
}
