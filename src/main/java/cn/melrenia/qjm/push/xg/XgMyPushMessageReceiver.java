/*
 * Handles Tencent XG push callbacks, where only a notification click does any work; the
 * registration, tag, message and display callbacks are empty. On a click it first clears all of
 * the app's notifications. Then, for the notification-bar click action, it reads the custom
 * content JSON and opens a screen: empty content opens Main, and a url is resolved and sent either
 * to a browser or to a DeepLink activity. Without a url, the content type picks a detail activity.
 * Launches add FLAG_ACTIVITY_NEW_TASK because they start from a receiver's context.
 */
package cn.melrenia.qjm.push.xg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.core.app.NotificationManagerCompat;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.net.entity.base.ContentType;
import cn.melrenia.qjm.api.DeepLink;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.ui.NewsDetail;
import cn.melrenia.qjm.ui.PictureGroupDetail;
import cn.melrenia.qjm.ui.SpeciaDetail;
import cn.melrenia.qjm.ui.VideoDetail;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 腾讯信鸽推送消息接收器
 */
public class XgMyPushMessageReceiver extends XGPushBaseReceiver {

    /**
     * Registration and unregistration results are ignored, so this receiver stores no token or
     * bind state.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    /**
     * Pass-through text messages are dropped without any handling.
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
   }



    /**
     * 通知展示后的回调
     */
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
    }

    /**
     * 通知被点击后的回调
     */
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        LogUtil.e("+++++++++++ 通知被点击 跳转到指定页面。" );
        // Notifications are cancelled through the application instance before the null checks, so
        // this happens even when context or message is null.
        NotificationManagerCompat.from(AppContext.getInstance()).cancelAll();
        if (context == null || message == null) {
            return;
        }

        // Any other action type leaves the method without launching a screen.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击

            int aid = 0;
            String url = "";
            int catalog = 0;
            ContentType.Kind type = ContentType.Kind.TYPE_DEFAULT;
            // Defaults cover fields the JSON omits; updatetime falls back to the current local
            // time in yyyy-MM-dd HH:mm:ss form.
            String updatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            String json = message.getCustomContent();
            // Content with no payload cannot name a target, so the click opens Main and stops
            // here.
            if (StringUtil.isEmpty(json)) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, Main.class);
                intent.putExtra("ex", true);
                context.startActivity(intent);
                return;
            }

            try {
                JSONObject jsonAPP = new JSONObject(json);
                // Reading url first with optString keeps it even if a later required key is
                // missing; e.g. a payload with only url still follows the url path, while id and
                // catalog stay 0.
                url = jsonAPP.optString("url", "");
                aid = jsonAPP.getInt("id");
                catalog = jsonAPP.getInt("catalog");
                type = ContentType.Kind.fromCode(jsonAPP
                        .optInt("type", 0));
                updatetime = jsonAPP.getString("updatetime");
            } catch (JSONException e) {
                // Parse errors are logged and the flow continues with the values read so far.
                LogUtil.e("获取通知消息参数出错了" + e.getMessage());
                e.printStackTrace();
            }

            if (!StringUtil.isEmpty(url)) {
                String resolvedUrl = ApiClient.resolveUrl(url);

                // Only http and https URLs pass this check, so an unresolvable or non-network link
                // stops the click.
                if (!URLUtil.isNetworkUrl(resolvedUrl)) {
                    LogUtil.e("地址错误，无法打开.");
                    return;
                }

                // The lowercase match makes the word case-insensitive, and > 0 is enough because a
                // network URL cannot start with it.
                if (resolvedUrl != null
                        && resolvedUrl.toLowerCase().indexOf("openbrowser") > 0) {
                    try {
                        Uri uri = Uri.parse(resolvedUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    // DeepLink parses the raw url, and the activity class is found by reflection;
                    // an AppException or unknown class is printed and nothing opens.
                    DeepLink dl = DeepLink.parse(url);

                    Class<?> ob = Class.forName(dl.getClassName());

                    Intent intent = new Intent(context, ob);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (dl.getParams() != null) {
                        Map<String, String> params = dl.getParams();
                        for (String key : params.keySet()) {
                            DeepLink.putExtra(intent, key, params.get(key));
                        }
                    }
                    intent.putExtra("ex", true);
                    context.startActivity(intent);

                } catch (AppException ex) {
                    ex.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Any content kind not listed returns without opening a screen, while
                // TYPE_LIVE_VIDEO falls back to Main.
                switch (type) {
                    case TYPE_DEFAULT:
                    case TYPE_VOD_VOICE:
                        intent.setClass(context, NewsDetail.class);
                        break;
                    case TYPE_PICTURES:
                        intent.setClass(context, PictureGroupDetail.class);
                        break;
                    case TYPE_SPECIA:
                        intent.setClass(context, SpeciaDetail.class);
                        break;
                    case TYPE_VOD_VIDEO:
                        intent.setClass(context, VideoDetail.class);
                        break;
                    case TYPE_LIVE_VIDEO:
                        intent.setClass(context, Main.class); // no live address: the app's start
                        break;
                    default:

                        return;
                }

                intent.putExtra("news_id", aid);
                intent.putExtra("catalog", catalog);
                // The enum goes in as a Serializable extra, and the time is stored under
                // updatedate, not updatetime.
                intent.putExtra("type", type);
                intent.putExtra("updatedate", updatetime);
                intent.putExtra("ex", true);
                context.startActivity(intent);
            }
        }

    }

}
