package cn.melrenia.qjm.ui.service;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.bean.entity.PictureGroup;
import cn.melrenia.qjm.bean.entity.SpecialIssue;
import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.cache.DataCache;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.model.video.VideoModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads content items from the service. An item is kept in the data cache and answered from it
 * until it expires, unless a refresh asks the service again; without network the cache answers.
 */
public class ContentService {

    private final DataCache cache = AppContext.getInstance().getDataCache();

    /** The item's JSON, or null when the service has no such item. */
    private JSONObject load(String cacheKey, String action, int id, int catalog, boolean refresh) throws AppException {
        boolean online = AppContext.getInstance().isNetworkConnected();
        if (cache.contains(cacheKey) && (!online || !refresh && !cache.isExpired(cacheKey))) {
            return (JSONObject) cache.get(cacheKey);
        }
        try {
            Map<String, Object> query = new HashMap<>();
            query.put("id", id);
            query.put("catalog", catalog);
            String answer = HttpClient.requestSync(HttpClient.buildParams(ApiClient.buildUrl(ApiClient.PORTAL, action, query), null, null), String.class);
            JSONObject json = new JSONObject(answer);
            JSONObject item = json.optInt("success") == 1 ? json.getJSONArray("data").getJSONObject(0) : null;
            if (item != null) {
                cache.put(cacheKey, item);
            }
            return item;
        } catch (Throwable e) {
            throw AppException.wrap(e);
        }
    }

    public NewsInfo getNewsDetail(int id, boolean refresh, int catalog, String updateDate) throws AppException {
        JSONObject item = load("news_" + id, "json|newsdetail", id, catalog, refresh);
        return item == null ? null : new NewsInfo(item);
    }

    public VideoModel getVideoDetail(int id, boolean refresh, int catalog, String updateDate) throws AppException {
        JSONObject item = load("video_" + id, "json|videodetail", id, catalog, refresh);
        return item == null ? null : new VideoModel(item);
    }

    public SpecialIssue getSpecial(String cacheKey, int id, boolean refresh, int catalog) throws AppException {
        JSONObject item = load(cacheKey, "json|special", id, catalog, refresh);
        return item == null ? null : new SpecialIssue(item);
    }

    public PictureGroup getPictureGroup(int id, boolean refresh, int catalog, String updateDate) throws AppException {
        JSONObject item = load("pictures_" + id, "json|picturegroup", id, catalog, refresh);
        return item == null ? null : new PictureGroup(item);
    }
}
