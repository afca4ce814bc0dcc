package cn.melrenia.qjm.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.util.ToastUtil;

import news.NewsItem;

/**
 * What the web page menus do.
 */
public class WebActions {

    /** Offers the item's title and address to the apps that share text. */
    public static void shareNews(NewsItem item) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, item.getTitle())
                .putExtra(Intent.EXTRA_TEXT, item.getTitle() + " " + item.getUrl());
        // The application context is not an activity, so the chooser needs FLAG_ACTIVITY_NEW_TASK
        // to start.
        AppContext.getInstance().startActivity(Intent.createChooser(send, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showToast(Context context, String message) {
        ToastUtil.showToast(context, message);
    }

    public static void openImage(Context context, String title, String url, String source, String summary, String pageUrl) {
        ToastUtil.openImagePreview(context, url, url, title, summary, pageUrl);
    }

    /** Opens a single web address the QR code held; shows any other results to the reader. */
    public static void handleScanResults(Activity activity, String[] results) {
        // A null or empty result means nothing was recognised.
        if (results == null || results.length == 0) {
            showToast(activity, "没有识别到二维码");
        } else if (results.length == 1 && URLUtil.isNetworkUrl(results[0])) {
            ToastUtil.open(activity, results[0]);
        } else {
            new AlertDialog.Builder(activity).setTitle("二维码内容").setItems(results, null).setPositiveButton("确定", null).show();
        }
    }
}
