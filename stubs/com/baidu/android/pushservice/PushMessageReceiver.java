// Stand-in for Baidu push's base receiver (not served here): turns the broadcasts the push
// service would send into the callbacks the app overrides. A bind or unbind result comes as
// action RECEIVE with extra "method" ("method_bind"/"method_unbind") and the result's extras; a
// pass-through message as action MESSAGE; a notification click as action notification.CLICK.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    /**
     * This stub's onReceive never calls onSetTags, onDelTags, onListTags or onNotificationArrived,
     * and it ignores every other action. Baidu's receiver also reports tag-operation results and
     * arriving notifications through those callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        int errorCode = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        switch (action) {
            case ACTION_RECEIVE:
                if ("method_bind".equals(intent.getStringExtra("method"))) {
                    onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                            intent.getStringExtra("channel_id"), requestId);
                } else if ("method_unbind".equals(intent.getStringExtra("method"))) {
                    onUnbind(context, errorCode, requestId);
                }
                break;
            case ACTION_MESSAGE:
                onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
                break;
            case ACTION_CLICK:
                onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("custom_content"));
                break;
            default:
                break;
        }
    }
}
