/*
 * Talks to the photo contest service in two ways. Reads build a query map and go through the base
 * model's request, passing a cache key only for a first page. Each read wraps the returned JSON in
 * a result type, and a null answer becomes an AppException. Writes add the logged-in user's uid
 * and password to the body and post it through HttpClient. The answer passes through checked, so
 * callers hear of success only when the service reports it. Image uploads send each file as a
 * multipart part.
 */
package cn.melrenia.qjm.ui.photomatch.data;

import android.net.Uri;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.api.response.ApiResponse;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.bean.common.list.ApiResult;
import cn.melrenia.qjm.bean.photomatch.PhotoMatchInfo;
import cn.melrenia.qjm.bean.photomatch.PhotoMatchList;
import cn.melrenia.qjm.bean.photomatch.image.ImageListResult;
import cn.melrenia.qjm.bean.photomatch.rank.RankListResult;
import cn.melrenia.qjm.bean.photomatch.recommend.PhotoMatchListResult;
import cn.melrenia.qjm.bean.photomatch.recommend.detail.PhotoMatchDetailResult;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.http.RequestCallback;
import cn.melrenia.qjm.model.BaseModel;
import cn.melrenia.qjm.model.content.photomatch.CommentListResult;
import cn.melrenia.qjm.model.photomatch.image.PhotoItem;
import cn.melrenia.qjm.model.photomatch.image.upload.UploadResponse;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo contest service: contests and their works, rankings, recommendations, search,
 * comments and uploads. Lists go through the data cache; a first page may be answered from it.
 */
public class PhotoMatchRepository extends BaseModel {
    /**
     * The base address of every read, through getBaseUrl, and of every write.
     */
    static final String PHOTO_API = "http://api.photo-app.example/index.php";

    private final AppContext appContext;

    public PhotoMatchRepository(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    protected String getBaseUrl() {
        return PHOTO_API;
    }

    /**
     * Arguments alternate key and value: query("id", 3, "page", 0) gives {id=3, page=0}. The keys
     * must be Strings and the count must be even, or the cast or the index fails.
     */
    private static Map<String, Object> query(Object... pairs) {
        Map<String, Object> query = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            query.put((String) pairs[i], pairs[i + 1]);
        }
        return query;
    }

    /** A list's JSON; a missing answer is an error of the service. */
    private JSONObject list(String cacheKey, String action, Map<String, Object> query, boolean refresh) throws AppException {
        JSONObject json = request(cacheKey, action, query, refresh);
        if (json == null) {
            throw new AppException("服务器没有返回数据", null);
        }
        return json;
    }

    public PhotoMatchInfo load(String cacheKey, AppContext context, int id, int page, boolean useCache, boolean isRefresh) throws AppException {
        // Only page 0 passes the cache key; later pages pass null. refresh is true when the caller
        // refreshes or declines the cache, so it is false only for useCache true and isRefresh
        // false.
        return new PhotoMatchInfo(list(page == 0 ? cacheKey : null, "eventphotograph|getmatch", query("id", id, "page", page), isRefresh || !useCache));
    }

    public ApiResult loadRankPage(String cacheKey, String queryParam, int id, int rankType, int page, boolean useCache, boolean isRefresh) throws AppException {
        // queryParam is a URL whose c and a parameters name the action; for example, ?c=x&a=y
        // gives the action "x|y". A missing parameter is joined in as the text "null".
        Uri uri = Uri.parse(queryParam);
        return new RankListResult(list(page == 0 ? cacheKey : null, uri.getQueryParameter("c") + "|" + uri.getQueryParameter("a"),
                query("id", id, "type", rankType, "page", page), isRefresh || !useCache));
    }

    public PhotoMatchList loadPublishPage(String cacheKey, int id, int page, boolean useCache, boolean isRefresh) throws AppException {
        return new PhotoMatchList(list(page == 0 ? cacheKey : null, "eventphotograph|gettypes", query("id", id, "page", page), isRefresh || !useCache));
    }

    public ApiResult loadPublishImagePage(String cacheKey, int id, int eventTypeId, int page, boolean useCache, boolean isRefresh) throws AppException {
        return new ImageListResult(list(page == 0 ? cacheKey : null, "eventphotograph|getimages",
                query("id", id, "eventtypeid", eventTypeId, "page", page), isRefresh || !useCache));
    }

    /**
     * This and the following list loads take isRefresh alone as the refresh flag, with no useCache
     * choice.
     */
    public ApiResult loadImages(String cacheKey, int id, int authorId, int page, int pageSize, boolean isRefresh) throws AppException {
        return new ImageListResult(list(page == 0 ? cacheKey : null, "eventphotograph|getimages",
                query("id", id, "authorid", authorId, "page", page, "pagesize", pageSize), isRefresh));
    }

    public PhotoMatchInfo search(int page, int pageSize, int id, String keywords) throws AppException {
        // Search results never get a cache key, and refresh is always true.
        return new PhotoMatchInfo(list(null, "eventphotograph|search", query("id", id, "keywords", keywords, "page", page, "pagesize", pageSize), true));
    }

    public ApiResult loadRecommendList(String cacheKey, int id, int page, int pageSize, boolean isRefresh) throws AppException {
        return new PhotoMatchListResult(list(page == 0 ? cacheKey : null, "eventphotograph|getrecommends",
                query("id", id, "page", page, "pagesize", pageSize), isRefresh));
    }

    public ApiResult loadRecommendDetail(String cacheKey, int id, int typeId, int page, int pageSize, boolean isRefresh) throws AppException {
        // Same action as the image pages, but filtered by the recommendation id instead of the
        // event type.
        return new PhotoMatchDetailResult(list(page == 0 ? cacheKey : null, "eventphotograph|getimages",
                query("id", id, "recommendid", typeId, "page", page, "pagesize", pageSize), isRefresh));
    }

    public ApiResult loadComments(String cacheKey, int id, int page, int pageSize, boolean isRefresh) throws AppException {
        // The id is sent as photoid, so comments are fetched for one photo.
        return new CommentListResult(list(page == 0 ? cacheKey : null, "eventphotograph|getcomments",
                query("photoid", id, "page", page, "pagesize", pageSize), isRefresh));
    }

    /** The logged-in user's credentials, as the service's write actions ask them. */
    private Map<String, Object> user(Object... pairs) {
        // The caller's pairs go in first; uid and password are then put in, replacing any pairs
        // with those keys.
        Map<String, Object> body = query(pairs);
        UserInfo user = appContext.getLoginUser();
        body.put("uid", user.getUid());
        body.put("password", user.getPassword());
        return body;
    }

    private void send(String action, Map<String, Object> body, RequestCallback<String> callback) {
        // Builds the action URL on PHOTO_API and sends the body as its parameters; every answer
        // goes through checked.
        HttpClient.send(HttpClient.buildParams(ApiClient.buildUrl(PHOTO_API, action, null), null, body), checked(callback));
    }

    /** Hands on the answer when the service took the request, else its message as the error. */
    private static RequestCallback<String> checked(final RequestCallback<String> callback) {
        return new RequestCallback<String>() {
            @Override
            public void onSucc(String result, UriRequest request) {
                try {
                    ApiResponse response = ApiResponse.parse(result);
                    // A null parse or a false success flag goes to onErr, with the service's
                    // message or a fixed one.
                    if (response != null && response.isSuccess()) {
                        // The raw text is passed on, so each caller parses it again as it needs.
                        callback.onSucc(result, request);
                    } else {
                        callback.onErr(response == null ? "服务器没有返回确认信息" : response.getMessage());
                    }
                } catch (Exception e) {
                    // Also catches anything the wrapped onSucc throws, which then reaches that
                    // same callback's onErr.
                    callback.onErr("服务器返回无效信息");
                }
            }

            @Override
            public void onErr(String message) {
                callback.onErr(message);
            }
        };
    }

    public void submitComment(int photoId, String content, RequestCallback<String> callback) {
        send("eventphotograph|addcomment", user("photoid", photoId, "content", content), callback);
    }

    public void deleteComment(int commentId, RequestCallback<String> callback) {
        send("eventphotograph|deletecomment", user("id", commentId), callback);
    }

    public void uploadImages(List<PhotoItem> images, final RequestCallback<UploadResponse> callback) {
        // user() with no pairs gives just the credentials, sent as form fields beside the files.
        RequestParams params = HttpClient.buildParams(ApiClient.buildUrl(PHOTO_API, "eventphotograph|uploadimages", null), null, user());
        params.setMultipart(true);
        for (int i = 0; i < images.size(); i++) {
            // Parts are named file0, file1 and so on in list order; an empty list sends the
            // credentials only.
            params.addBodyParameter("file" + i, new File(images.get(i).getPath()));
        }
        // checked confirms success first; only then is the body parsed as an upload response.
        HttpClient.send(params, checked(new RequestCallback<String>() {
            @Override
            public void onSucc(String result, UriRequest request) {
                try {
                    callback.onSucc(new UploadResponse(new JSONObject(result)), request);
                } catch (Exception e) {
                    callback.onErr("服务器返回无效信息");
                }
            }

            @Override
            public void onErr(String message) {
                callback.onErr(message);
            }
        }));
    }

    public void uploadDescription(String content, final RequestCallback<ApiResponse> callback) {
        // send already wraps this callback in checked, so only a successful answer arrives here,
        // and it is parsed once more for the caller.
        send("eventphotograph|adddescription", user("content", content), new RequestCallback<String>() {
            @Override
            public void onSucc(String result, UriRequest request) {
                try {
                    callback.onSucc(ApiResponse.parse(result), request);
                } catch (Exception e) {
                    callback.onErr("服务器返回无效信息");
                }
            }

            @Override
            public void onErr(String message) {
                callback.onErr(message);
            }
        });
    }
}
