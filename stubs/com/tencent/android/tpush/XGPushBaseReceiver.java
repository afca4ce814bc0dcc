// Stand-in for XG push's base receiver (not served here): turns the broadcasts the push service
// would send into the callbacks the app overrides. A notification click or show comes as action
// FEEDBACK with extra "action_type" and "custom_content"; a text message as action PUSH_MESSAGE.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    public static final String ACTION_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";

    /**
     * This stub never calls it; XG's receiver reports each registration result here.
     */
    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_FEEDBACK.equals(intent.getAction())) {
            long type = intent.getLongExtra("action_type", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
            if (type == XGPushShowedResult.NOTIFACTION_SHOWED_TYPE) {
                onNotifactionShowedResult(context, new XGPushShowedResult());
            } else {
                onNotifactionClickedResult(context, new XGPushClickedResult(type, intent.getStringExtra("custom_content")));
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage());
        }
    }
}
