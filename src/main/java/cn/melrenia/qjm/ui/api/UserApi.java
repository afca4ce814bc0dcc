/*
 * Wraps user account, login and statistics endpoints. Most methods are asynchronous: they build
 * RequestParams with HttpClient.buildParams, filling ${...} path placeholders through
 * UrlTemplate.fill where the URL has them, start a GET or POST and return the Callback.Cancelable
 * so the caller can abort it. An inner RequestCallback<String> parses the raw body into a typed
 * result and forwards it to the caller's callback. searchUsers alone is synchronous and, like the
 * content loaders, checks networkState first and returns an empty page when offline. Each
 * try/catch turns only errors raised while building or starting a request into ApiException;
 * failures inside the callbacks are outside its reach.
 */
package cn.melrenia.qjm.ui.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import user.CountResult;
import user.LoginResult;
import user.UserInfo;

import account.CancelResult;

import errors.ApiException;
import net.BaseApi;
import net.HttpClient;
import net.RequestCallback;
import postsearch.PostSearchPage;
import search.SearchPage;
import usersearch.UserSearchResult;
import urls.UrlTemplate;

/**
 * No method here reads or writes the cache; networkState is used only by searchUsers.
 */
public class UserApi extends BaseApi {



    /**
     * Sends account and verification_code as body parameters (third buildParams argument) and
     * delivers a parsed CancelResult; it declares no ApiException and routes parse failures to
     * callback.onErr instead of throwing.
     */
    public Callback.Cancelable cancelAccount(final String account, final String code, final RequestCallback<CancelResult> callback) {
        String template = "https://llm.h5.newsapp.example/api/User/cancelAccount";

        RequestParams params = HttpClient.buildParams(template,null,new HashMap<String, Object>(){
            {
                put("account", account);
                put("verification_code", code);
            }
        });
        return HttpClient.post(params, new RequestCallback<String>() {
            @Override
            public void onErr(String e) {
                LogUtil.e("销毁出错了:" + e);
                // The error is logged and then forwarded unchanged, so the caller sees the same
                // message text.
                callback.onErr(e);
            }

            @Override
            public void onSucc(String string, UriRequest request) {
                LogUtil.e("销毁了当前用户的所有数据:" + string);
                try {
                    callback.onSucc(CancelResult.parse(string),request);
                } catch (ApiException e) {
                    e.printStackTrace();
                    // Only the message of the ApiException reaches the caller; the exception
                    // itself is printed and discarded.
                    callback.onErr(e.getMessage());

                }
            }
        });
    }

    /**
     * Requests the follower count, with userId filled into the sid path segment; userId is also
     * handed to CountResult.parse together with the body.
     */
    public Callback.Cancelable getFansTotal(final int userId, final RequestCallback<CountResult> callback) throws ApiException {

        try {
            String template = "https://llm.h5.newsapp.example/api/User/getFansTotalBySid/sid/${user_id}";

            RequestParams params = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                {
                    put("user_id", userId);
                }
            }),null,null);
            // HttpClient.get returns the Cancelable at once; the parsed result arrives later
            // through callback.onSucc.
            return HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        callback.onSucc(CountResult.parse(userId,string),request);
                    }catch (Exception e){
                        // A parse failure is rethrown as a RuntimeException carrying only the
                        // message, without the original cause, and callback.onErr is not called,
                        // so this code delivers neither success nor error to the caller for that
                        // response.
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Reached only for failures in buildParams, UrlTemplate.fill or starting the request;
            // anything thrown inside the callbacks is not caught here.
            throw ApiException.wrap(e);
        }
    }

    /**
     * Same flow as getFansTotal against the follow-total endpoint; callback is not declared final
     * but is effectively final, which is what lets the anonymous class capture it.
     */
    public Callback.Cancelable getFollowTotal(final int userId, RequestCallback<CountResult> callback) throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/User/getFollowTotalBySid/sid/${user_id}";

            RequestParams params = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                {
                    put("user_id", userId);
                }
            }),null,null);

            return HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        callback.onSucc(CountResult.parse(userId,string),request);
                    }catch (Exception e){
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Fetches the info endpoint with no placeholders or parameters and parses the body with
     * UserInfo.parse; parse failures follow the same rethrow rule as getFansTotal.
     */
    public Callback.Cancelable getUserInfo(final RequestCallback<UserInfo> callback) throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/User/info";

            RequestParams params = HttpClient.buildParams(template,null,null);

            return HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        callback.onSucc(UserInfo.parse(string),request);
                    }catch (Exception e){
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Like-count lookup under the Post path instead of User; placeholder filling, parsing with
     * userId and rethrowing work as in getFansTotal.
     */
    public Callback.Cancelable getLikeTotal(final int userId, RequestCallback<CountResult> callback) throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/Post/getLikeTotalBySid/sid/${user_id}";

            RequestParams params = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                {
                    put("user_id", userId);
                }
            }),null,null);

            return HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        callback.onSucc(CountResult.parse(userId,string),request);
                    }catch (Exception e){
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Post-count lookup under the Post path; the result is built by CountResult.parse from userId
     * and the body, exactly as for the other totals.
     */
    public Callback.Cancelable getPostTotal(final int userId, final RequestCallback<CountResult> callback) throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/Post/getPostTotalBySid/sid/${user_id}";

            RequestParams params = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                {
                    put("user_id", userId);
                }
            }),null,null);

            return HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        callback.onSucc(CountResult.parse(userId,string),request);
                    }catch (Exception e){
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Share-count lookup; any failure before the request starts becomes ApiException, while parse
     * failures are rethrown inside the callback.
     */
    public Callback.Cancelable getShareTotal(final int userId, final RequestCallback<CountResult> callback) throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/Post/getShareTotalBySid/sid/${user_id}";

            RequestParams params = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                {
                    put("user_id", userId);
                }
            }),null,null);

            return HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        callback.onSucc(CountResult.parse(userId,string),request);
                    }catch (Exception e){
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * View-count lookup, the last of the counters sharing the same fill, get, parse and forward
     * sequence.
     */
    public Callback.Cancelable getViewTotal(final int userId, final RequestCallback<CountResult> callback) throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/Post/getViewTotalBySid/sid/${user_id}";

            RequestParams params = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                {
                    put("user_id", userId);
                }
            }),null,null);

            return HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        callback.onSucc(CountResult.parse(userId,string),request);
                    }catch (Exception e){
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Sends the same account and verification_code pair as cancelAccount and parses the reply into
     * LoginResult; unlike cancelAccount, a parse failure is thrown rather than passed to onErr.
     */
    public Callback.Cancelable codeLogin(final String account, final String code,final RequestCallback<LoginResult> callback) throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/User/codeLogin";

            RequestParams params = HttpClient.buildParams(template,null,new HashMap<String, Object>(){
                {
                    put("account", account);
                    put("verification_code", code);
                }
            });

            return HttpClient.post(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    try {
                        callback.onSucc(LoginResult.parse(string),request);
                    }catch (Exception e){
                        throw new RuntimeException(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Takes no callback: the outcome is only logged, and the returned Cancelable is the caller's
     * only handle on the request.
     */
    public Callback.Cancelable logout() throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/User/logout";

            RequestParams params = HttpClient.buildParams(template,null,null);

            return HttpClient.get(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    LogUtil.e("注销出错了:" + e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {
                    LogUtil.e("注销正常:" + string);
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

    /**
     * Keywords, page and pageSize become path segments through UrlTemplate.fill, so their text
     * ends up inside the URL path; nothing is cached and a failure while online is rethrown as
     * ApiException.
     */
    public SearchPage searchUsers(final int page, final int pageSize, final String keywords) throws ApiException {
        SearchPage models = null;
        if (networkState.isOnline()) {
            try {
                String template = "https://llm.h5.newsapp.example/api/v20220409/user/search/text/${keywords}/page/${page}/pageSize/${pageSize}";

                RequestParams params = HttpClient.buildParams(UrlTemplate.fill(template,new HashMap<String, Object>(){
                    {
                        put("keywords", keywords);
                        put("page", page);
                        put("pageSize", pageSize);
                    }
                }),null,null);

                // The body is read as a String through requestSyncAs and then parsed by
                // UserSearchResult.parse, whose result is returned as the SearchPage.
                String json = HttpClient.requestSyncAs(params, String.class);

                models = UserSearchResult.parse(json);
            } catch (Exception e) {
                throw ApiException.wrap(e);
            }
        } else {
            // The offline result is a PostSearchPage with an empty item list, the same empty shape
            // searchPosts returns, so callers can iterate it without a null check.
            models = new PostSearchPage();
            models.setItems(new ArrayList<>());
        }
        return models;
    }

    /**
     * updateMap becomes the request body, and the caller receives the raw response string without
     * parsing.
     */
    public Callback.Cancelable updateUserInfo(final Map<String,Object> updateMap, final RequestCallback<String> callback) throws ApiException {
        try {
            String template = "https://llm.h5.newsapp.example/api/User/updateCurrentUserInfo";
            RequestParams params = HttpClient.buildParams(template,null,updateMap);
            // With this flag xUtils encodes the body parameters as one JSON document instead of
            // form fields; it has to be set before HttpClient.post starts the request.
            params.setAsJsonContent(true);
            return HttpClient.post(params, new RequestCallback<String>() {
                @Override
                public void onErr(String e) {
                    callback.onErr(e);
                }

                @Override
                public void onSucc(String string, UriRequest request) {

                    LogUtil.e("更新完毕，接口返回的json: " + string);
                    // The response text is forwarded as-is, so any error reported inside a
                    // successful HTTP response reaches the caller through onSucc.
                    callback.onSucc(string,request);
                }
            });
        } catch (Exception e) {
            throw ApiException.wrap(e);
        }
    }

}
