/*
 * Loads single content items (news, videos, specials and picture groups) with one query of id and
 * catalog through the base model's request. Each getter names its action and cache key, takes the
 * first object of the answer's data array and wraps it in its type. A getter returns null when the
 * request returned nothing.
 */
package cn.melrenia.qjm.ui.service;

import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.bean.entity.PictureGroup;
import cn.melrenia.qjm.bean.entity.SpecialIssue;
import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.model.BaseModel;
import cn.melrenia.qjm.model.video.VideoModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads content items from the service, through the data cache as every model does; it is also
 * the model of the TV index's news list.
 */
public class ContentService extends BaseModel {

    private JSONObject load(String cacheKey, String action, int id, int catalog, boolean refresh) throws AppException {
        Map<String, Object> query = new HashMap<>();
        query.put("id", id);
        query.put("catalog", catalog);
        JSONObject json = request(cacheKey, action, query, refresh);
        // Only the first element of data is used; an empty array gives null, which the getters
        // pass on.
        return json == null ? null : json.optJSONArray("data").optJSONObject(0);
    }

    public NewsInfo getNewsDetail(int id, boolean refresh, int catalog, String updateDate) throws AppException {
        // The cache key is the kind plus the id, for example news_42 for id 42, so each item has
        // its own entry.
        JSONObject item = load("news_" + id, "json|newsdetail", id, catalog, refresh);
        return item == null ? null : new NewsInfo(item);
    }

    public VideoModel getVideoDetail(int id, boolean refresh, int catalog, String updateDate) throws AppException {
        JSONObject item = load("video_" + id, "json|videodetail", id, catalog, refresh);
        return item == null ? null : new VideoModel(item);
    }

    public SpecialIssue getSpecial(String cacheKey, int id, boolean refresh, int catalog) throws AppException {
        // Unlike the other getters, this one lets the caller pick the cache key.
        JSONObject item = load(cacheKey, "json|special", id, catalog, refresh);
        return item == null ? null : new SpecialIssue(item);
    }

    public PictureGroup getPictureGroup(int id, boolean refresh, int catalog, String updateDate) throws AppException {
        JSONObject item = load("pictures_" + id, "json|picturegroup", id, catalog, refresh);
        return item == null ? null : new PictureGroup(item);
    }
}
