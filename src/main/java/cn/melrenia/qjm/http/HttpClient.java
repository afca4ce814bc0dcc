/*
 * Builds and sends the app's HTTP requests through xUtils. buildParams makes the RequestParams for
 * a URL, with shared timeouts and with query and body parameters. Before that, redirect may
 * rewrite the URL to the host:port held in the system property. send, post and get run a request
 * asynchronously, and Relay turns the xUtils callbacks into RequestCallback calls; requestSync
 * posts and blocks. reset clears the stored cookies.
 */
package cn.melrenia.qjm.http;

import android.net.Uri;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

import java.util.Map;

/**
 * The app's HTTP layer over xUtils. Every request goes through {@link #buildParams}; when the
 * setting {@value #SERVER_SETTING} names a host:port, that one serves every host the code names.
 */
public class HttpClient {

    public static final String SERVER_SETTING = "qjm.server";

    /**
     * In milliseconds, used for both the connect and the read timeout: 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    public static RequestParams buildParams(String url, Map<String, Object> query, Map<String, Object> body) {
        RequestParams params = new RequestParams(redirect(url));
        params.setConnectTimeout(TIMEOUT);
        params.setReadTimeout(TIMEOUT);
        if (query != null) {
            for (Map.Entry<String, Object> e : query.entrySet()) {
                // String.valueOf turns a null value into the text "null" rather than leaving the
                // parameter out.
                params.addQueryStringParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        if (body != null) {
            for (Map.Entry<String, Object> e : body.entrySet()) {
                params.addBodyParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return params;
    }

    public static String redirect(String url) {
        String server = System.getProperty(SERVER_SETTING);
        // When the property is missing or empty, every URL passes unchanged, and a null URL comes
        // back as null.
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // The scheme becomes plain http even when the URL used https.
        return uri.buildUpon().scheme("http").encodedAuthority(server).build().toString();
    }

    /** Sends the request, as a POST when it has a body, and answers on the main thread. */
    public static Callback.Cancelable send(RequestParams params, RequestCallback<String> callback) {
        // A request with no body parameters that is not multipart goes as GET; any body parameter
        // or multipart content makes it a POST.
        HttpMethod method = params.getBodyParams().isEmpty() && !params.isMultipart() ? HttpMethod.GET : HttpMethod.POST;
        return x.http().request(method, params, new Relay(callback));
    }

    public static Callback.Cancelable post(RequestParams params, RequestCallback<String> callback) {
        return x.http().request(HttpMethod.POST, params, new Relay(callback));
    }

    public static Callback.Cancelable get(RequestParams params, RequestCallback<String> callback) {
        return x.http().request(HttpMethod.GET, params, new Relay(callback));
    }

    public static <T> T requestSync(RequestParams params, Class<T> type) throws Throwable {
        // Runs on the calling thread and always uses POST, whatever the params hold.
        return x.http().postSync(params, type);
    }

    /** Drops what the client keeps between requests, such as the cookies of the last session. */
    public static void reset() {
        // Removes every cookie held in xUtils' database-backed cookie store.
        org.xutils.http.cookie.DbCookieStore.INSTANCE.removeAll();
    }

    /**
     * Connects one request to its RequestCallback. As a RequestInterceptListener it is also told
     * of the UriRequest before sending, so onSuccess can pass that request to the callback.
     */
    private static class Relay implements Callback.CommonCallback<String>, RequestInterceptListener {
        private final RequestCallback<String> callback;
        private UriRequest request;

        Relay(RequestCallback<String> callback) {
            this.callback = callback;
        }

        @Override
        public void beforeRequest(UriRequest request) {
            // Saved here so that onSuccess can hand the request to the callback with the result.
            this.request = request;
        }

        @Override
        public void afterRequest(UriRequest request) {
        }

        @Override
        public void onSuccess(String result) {
            callback.onSucc(result, request);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only the message reaches the callback, which may be null; the throwable itself and
            // isOnCallback are dropped.
            callback.onErr(ex.getMessage());
        }

        @Override
        public void onCancelled(CancelledException cex) {
            callback.onCancelled(cex);
        }

        @Override
        public void onFinished() {
            // xUtils calls onFinished after success, error or cancel alike, so work that must
            // always happen at the end belongs in the callback's onFinished.
            callback.onFinished();
        }
    }
}
