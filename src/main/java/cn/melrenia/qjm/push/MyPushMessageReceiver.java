/*
 * Receives callbacks from the Baidu cloud push service and turns a tapped notification into an app
 * screen. Bind and unbind results update the stored bind state, and a usable channel id is saved
 * on a successful bind; tag and pass-through message results are only logged. A click's custom
 * content is read as JSON. A non-empty url is resolved and then either opened in an external
 * browser or mapped through DeepLink to an activity class; an empty url lets the content type pick
 * a detail screen, and missing custom content opens Main. Every launch adds FLAG_ACTIVITY_NEW_TASK
 * because a receiver's context is not an activity.
 */
package cn.melrenia.qjm.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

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

import com.baidu.android.pushservice.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MyPushMessageReceiver extends PushMessageReceiver {
    /**
     * TAG to Log
     */
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

	/**
	 * 绑定请求的结果通过onBind返回。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		LogUtil.e("绑定到百度账号成功");
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.e(TAG, responseString);

		if (errorCode == 0) {
			// 绑定成功
			PushPrefs.setBindState(context, true);
			// A channel id is saved only when it is non-empty and is not the text "null" in any
			// letter case, so a value such as "NULL" never replaces a stored id.
			if ((!StringUtil.isEmpty(channelId))
					&& (!channelId.toLowerCase().equals("null"))) {
				AppContext.saveChannelId(channelId);
			}
		}

	}

	/**
	 * delTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + successTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 *
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);

	}

	/**
	 * 解绑定的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);

		// Only errorCode 0 clears the bind state; a failed unbind leaves the stored state as it
		// was.
		if (errorCode == 0) {
			// 解绑定成功
			PushPrefs.setBindState(context, false);
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		// These defaults are used for any field the JSON does not supply; updatetime falls back to
		// the current time in the device's default time zone, formatted as yyyy-MM-dd HH:mm:ss.
		int aid = 0;
		String url = "";
		int catalog = 0;
		ContentType.Kind type = ContentType.Kind.TYPE_DEFAULT;
		String updatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		if (customContentString != null &
				!TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject jsonAPP = new JSONObject(customContentString);
				// url is read first with optString, so it survives when a later getInt or
				// getString throws; fields after a missing key keep their defaults, e.g. a payload
				// with url and catalog but no id leaves catalog at 0.
				url = jsonAPP.optString("url", "");
				aid = jsonAPP.getInt("id");
				catalog = jsonAPP.getInt("catalog");
				type = ContentType.Kind.fromCode(jsonAPP
						.optInt("type", 0));
				updatetime = jsonAPP.getString("updatetime");
			} catch (JSONException e) {
				// A malformed payload is only logged, and the method still goes on to launch with
				// whatever was parsed before the error.
				LogUtil.e("获取通知消息参数出错了" + e.getMessage());
				e.printStackTrace();
			}

			if (!StringUtil.isEmpty(url)) {
				String resolvedUrl = ApiClient.resolveUrl(url);

				// isNetworkUrl accepts only http and https URLs, so any other scheme, or a null
				// result, ends the click without opening anything.
				if (!URLUtil.isNetworkUrl(resolvedUrl)) {
					LogUtil.e("地址错误，无法打开.");
					return;
				}

				// The check is case-insensitive, and since a network URL starts with its scheme
				// the word cannot sit at index 0, so the > 0 test works as a plain contains check.
				if (resolvedUrl != null
					&& resolvedUrl.toLowerCase().indexOf("openbrowser") > 0) {
    				try {
						Uri uri = Uri.parse(resolvedUrl);
						Intent intent = new Intent("android.intent.action.VIEW", uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
    					e.printStackTrace();
					}
					// The method returns even if no browser could be started, so the deep-link
					// path is never tried for these URLs.
					return;
				}

				try {
					// The deep link is parsed from the raw url, not the resolved one; its class
					// name is loaded by reflection, so a link naming an unknown class ends in a
					// printed ClassNotFoundException and no screen opens.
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
					// ex is set on every in-app launch in this method, but not on the browser
					// intent.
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

				// With no url the content type chooses the screen: TYPE_DEFAULT and TYPE_VOD_VOICE
				// share NewsDetail, and any kind not listed returns without launching.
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
				// type is passed as the enum itself, which is Serializable, and the time parsed
				// from updatetime is stored under the key updatedate.
				intent.putExtra("type", type);
				intent.putExtra("updatedate", updatetime);
				intent.putExtra("ex", true);
				context.startActivity(intent);
			}
		} else {
			// Absent or empty custom content carries no target, so the click just opens Main.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, Main.class);
			intent.putExtra("ex", true);
			context.startActivity(intent);
		}
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
	}

}
