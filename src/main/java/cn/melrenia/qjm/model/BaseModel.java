package cn.melrenia.qjm.model;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.cache.DataCache;
import cn.melrenia.qjm.http.HttpClient;

import org.json.JSONObject;

import java.util.Map;

/**
 * Loads answers of the service. An answer is kept in the data cache under its key and answered
 * from there while it is fresh, unless a refresh asks the service again; without network the cache
 * answers whatever its age.
 */
public class BaseModel {

    protected final DataCache cache = AppContext.getInstance().getDataCache();

    /** Where the model's service is. */
    protected String getBaseUrl() {
        return ApiClient.PORTAL;
    }

    /** The service's JSON answer of that action, or null when it reports no success. */
    public JSONObject request(String cacheKey, String action, Map<String, Object> query, boolean refresh) throws AppException {
        boolean online = AppContext.getInstance().isNetworkConnected();
        // Reads as: cached, and either offline or not a refresh and still fresh. A null key skips
        // the cache both ways.
        if (cacheKey != null && cache.contains(cacheKey) && (!online || !refresh && !cache.isExpired(cacheKey))) {
            return (JSONObject) cache.get(cacheKey);
        }
        try {
            String answer = HttpClient.requestSync(HttpClient.buildParams(ApiClient.buildUrl(getBaseUrl(), action, query), null, null), String.class);
            JSONObject json = new JSONObject(answer);
            // A missing "success" reads as 0, so the answer is null and is not cached.
            if (json.optInt("success") != 1) {
                return null;
            }
            if (cacheKey != null) {
                cache.put(cacheKey, json);
            }
            return json;
        } catch (Throwable e) {
            // Non-JSON answers and network errors alike reach the caller as AppException.
            throw AppException.wrap(e);
        }
    }
}
