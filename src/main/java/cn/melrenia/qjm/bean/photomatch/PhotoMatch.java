package cn.melrenia.qjm.bean.photomatch;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * A work of a photo contest: its picture, title and author.
 */
public class PhotoMatch extends ApiResult {
    private final int authorId;
    private final String author;
    private final int likes;

    public PhotoMatch(JSONObject json) {
        super(json);
        // A missing authorid or likes reads as 0.
        authorId = json.optInt("authorid");
        author = json.optString("author");
        likes = json.optInt("likes");
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return author;
    }

    public int getLikes() {
        return likes;
    }

    /** A work's url is its picture. */
    @Override
    public String getPictureUrl() {
        return url;
    }

    @Override
    public String toString() {
        // An empty author gives "title - ", and a null title gives "null - author".
        return title + " - " + author;
    }
}
