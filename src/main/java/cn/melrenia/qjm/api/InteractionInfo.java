/*
 * Reads the service's JSON answer on an item into its success flag, message and comment, like and
 * share counts; parse is the only place these fields are set, since the class has no setters.
 */
package cn.melrenia.qjm.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The comment, like and share counts of an item, as the service answers them.
 */
public class InteractionInfo extends InteractionBase {
    private int commentCount;
    private int starCount;
    private int shareCount;

    public static InteractionInfo parse(String json) throws IOException {
        try {
            JSONObject object = new JSONObject(json);
            InteractionInfo info = new InteractionInfo();
            // Missing keys read as 0 or empty text, so an answer without "sharecount" gives a
            // share count of 0; only text that is not a JSON object fails.
            info.success = object.optInt("success") == 1;
            info.message = object.optString("message");
            info.commentCount = object.optInt("commentcount");
            info.starCount = object.optInt("starcount");
            info.shareCount = object.optInt("sharecount");
            return info;
        } catch (JSONException e) {
            // The JSON error becomes an IOException, so callers treat a malformed answer like a
            // failed read.
            throw new IOException("无效的回答: " + e.getMessage(), e);
        }
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getStarCount() {
        return starCount;
    }

    public int getShareCount() {
        return shareCount;
    }
}
