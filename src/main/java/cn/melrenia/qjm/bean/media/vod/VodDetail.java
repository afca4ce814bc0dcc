/*
 * Reads an on-demand programme's JSON answer in one pass: parse sets the success flag and the text
 * fields, then fills the tag and related-programme bundles from the "tags" and "relations" arrays
 * through ApiResult.read. The bundles are created with the object and are only filled, never
 * replaced, so getTags and getRelations never return null; an answer without those arrays leaves
 * them empty.
 */
package cn.melrenia.qjm.bean.media.vod;

import cn.melrenia.qjm.bean.media.vod.relation.VodRelatedItem;
import cn.melrenia.qjm.bean.media.vod.relation.VodRelationBundle;
import cn.melrenia.qjm.bean.media.vod.relation.VodTagBundle;
import cn.melrenia.qjm.bean.media.vod.relation.VodTagItem;
import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An on-demand programme: its video, author, description, tags and related programmes.
 */
public class VodDetail {
    private boolean success;
    private String title;
    private String coverUrl;
    private String author;
    private String avatarUrl;
    private String shareUrl;
    /**
     * Kept as text exactly as the service sends it, not as a number.
     */
    private String viewCount;
    private String description;
    private String videoUrl;
    private final VodTagBundle tags = new VodTagBundle();
    private final VodRelationBundle relations = new VodRelationBundle();

    /**
     * A body that is not a JSON object throws JSONException to the caller; missing keys read as
     * empty text, and success is true only when "success" is 1.
     */
    public static VodDetail parse(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        VodDetail detail = new VodDetail();
        detail.success = json.optInt("success") == 1;
        detail.title = json.optString("title");
        detail.coverUrl = json.optString("cover");
        detail.author = json.optString("author");
        detail.avatarUrl = json.optString("avatar");
        detail.shareUrl = json.optString("shareurl");
        detail.viewCount = json.optString("viewcount");
        detail.description = json.optString("description");
        detail.videoUrl = json.optString("videourl");
        // Items are added straight into the list held by each bundle, so the returned bundles
        // already contain the parsed tags and relations.
        ApiResult.read(json.optJSONArray("tags"), VodTagItem::new, detail.tags.getList());
        ApiResult.read(json.optJSONArray("relations"), VodRelatedItem::new, detail.relations.getList());
        return detail;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public VodTagBundle getTags() {
        return tags;
    }

    public VodRelationBundle getRelations() {
        return relations;
    }
}
