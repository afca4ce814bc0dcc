package cn.melrenia.qjm.bean.news;

import org.json.JSONObject;

/**
 * A content item of the service: its text, where it is from and where it is shown on the web.
 */
public class NewsInfo {
    private int id;
    private int catalog;
    private String title;
    private String source;
    private String author;
    private String pubDate;
    private String body;
    private String url;
    private String imageUrl;
    private String notice;

    public NewsInfo() {
    }

    public NewsInfo(JSONObject json) {
        id = json.optInt("id");
        catalog = json.optInt("catalog");
        title = json.optString("title");
        source = json.optString("source");
        author = json.optString("author");
        pubDate = json.optString("pubdate");
        body = json.optString("body");
        url = json.optString("url");
        imageUrl = json.optString("image");
        notice = json.optString("notice");
    }

    public int getId() {
        return id;
    }

    public int getCatalog() {
        return catalog;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The service's note on the item, if any. */
    public String getNotice() {
        return notice;
    }
}
