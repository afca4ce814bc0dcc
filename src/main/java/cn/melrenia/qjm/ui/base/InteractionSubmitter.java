/*
 * Posts a reader's interaction with an item to the portal API. send adds the item's id, the user
 * id and, when set, the namespace to the fields the caller built, then builds the request and
 * hands it to HttpClient with the callback.
 */
package cn.melrenia.qjm.ui.base;

import android.app.Activity;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.http.RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a reader's like (0) or share (2) of an item; the service answers the item's new counts.
 */
public class InteractionSubmitter {
    protected final AppContext appContext;
    protected final int uid;
    protected final String id;
    protected final String nameSpace;

    public InteractionSubmitter(AppContext appContext, int uid, String id, String nameSpace) {
        this.appContext = appContext;
        this.uid = uid;
        this.id = id;
        this.nameSpace = nameSpace;
    }

    protected void send(String action, Map<String, Object> fields, RequestCallback<String> callback) {
        fields.put("id", id);
        fields.put("uid", uid);
        // A null namespace leaves the field out of the request instead of sending a null.
        if (nameSpace != null) {
            fields.put("namespace", nameSpace);
        }
        HttpClient.send(HttpClient.buildParams(ApiClient.buildUrl(ApiClient.PORTAL, action, null), null, fields), callback);
    }

    public void submit(int type, Activity activity, RequestCallback<String> callback) {
        Map<String, Object> fields = new HashMap<>();
        // Only the type goes beside the fields that send adds.
        fields.put("type", type);
        send("jsonpost|interaction", fields, callback);
    }
}
