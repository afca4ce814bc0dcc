/*
 * Reads one comment from a JSON object: the author's id and name, and the text; ApiResult reads
 * the shared fields, such as id. Two comments are equal when their ids match, so the same comment
 * on overlapping pages compares equal.
 */
package cn.melrenia.qjm.model.content.photomatch;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * A comment on a picture and who wrote it.
 */
public class CommentBean extends ApiResult {
    private final int userId;
    private final String userName;
    private final String content;

    public CommentBean(JSONObject json) {
        super(json);
        // The opt getters give 0 or an empty string for missing keys.
        userId = json.optInt("userid");
        userName = json.optString("username");
        content = json.optString("content");
    }

    public int getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommentBean && ((CommentBean) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // Shows the author's name, a full-width colon, then the text.
        return userName + "：" + content;
    }
}
