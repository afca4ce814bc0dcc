package cn.melrenia.qjm.http;

import org.xutils.common.Callback;
import org.xutils.http.request.UriRequest;

/**
 * The answer of one request: its parsed result with the request that gave it, or the error's message.
 */
public abstract class RequestCallback<T> {

    public abstract void onSucc(T result, UriRequest request);

    public abstract void onErr(String message);

    /**
     * Does nothing unless overridden.
     */
    public void onCancelled(Callback.CancelledException cex) {
    }

    /**
     * Does nothing unless overridden.
     */
    public void onFinished() {
    }
}
