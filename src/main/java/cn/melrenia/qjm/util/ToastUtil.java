package cn.melrenia.qjm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.api.DeepLink;
import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.common.WebActions;
import cn.melrenia.qjm.model.video.VideoModel;
import cn.melrenia.qjm.net.entity.base.ApiResult;
import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.ui.NewsDetail;
import cn.melrenia.qjm.ui.UserLogin;
import cn.melrenia.qjm.ui.VideoVod;
import cn.melrenia.qjm.ui.base.BaseWebViewActivity;
import cn.melrenia.qjm.ui.media.AudioStationPlay_JcPlayerActivity;
import cn.melrenia.qjm.ui.media.VideoStationPlay_JcPlayerActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchCommentListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchImageListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchPublishImageListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchRankActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchRecommendDetailListActivity;
import cn.melrenia.qjm.ui.photomatch.PhotoMatchSearchResultActivity;

import java.io.File;
import java.util.Map;

import news.NewsItem;

/**
 * Toasts, and the openers of the app's screens that the other screens share.
 */
public class ToastUtil {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A toast shown long when the wanted time is over two seconds. */
    public static void showToast(Context context, String text, int millis) {
        // A toast has only two lengths. Anything over 2000 ms is long, so exactly 2000 is short.
        Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void openLogin(Context context) {
        context.startActivity(new Intent(context, UserLogin.class));
    }

    /** Lets an editing screen shrink above the keyboard. */
    public static void setupActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** The extra as text, "0" when the Intent has none. */
    public static String getExtra(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        // A missing Bundle and a missing key both give "0". Any other value goes through
        // String.valueOf, so an int 5 gives "5".
        return extras == null || extras.get(key) == null ? "0" : String.valueOf(extras.get(key));
    }

    /** Shows a picture of the device in the system's viewer. */
    public static void openImagePreview(Context context, String path, String thumb, String title, String summary, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A path starting with "/" is taken as a file on the device. Anything else is parsed as a
        // URI as it is.
        intent.setDataAndType(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path), "image/*");
        // Lets the viewer read a content URI that this app can read.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no viewer installed, the user gets a toast instead of a crash.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "没有可以查看图片的应用");
        }
    }

    /** Back to the launcher, closing the screens above it. */
    public static void goHome(Activity activity) {
        // CLEAR_TOP closes the screens above an existing Main in the task. The calling screen then
        // finishes too.
        activity.startActivity(new Intent(activity, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    /** Opens the links of an article's body in the browser. */
    public static WebViewClient getWebViewClient() {
        // Every link goes to an outside app. Returning true keeps the WebView from loading it
        // itself, even when no app can open it.
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    showToast(view.getContext(), "无法打开链接");
                }
                return true;
            }
        };
    }

    public static void playVideo(Activity activity, VideoModel video) {
        activity.startActivity(new Intent(activity, VideoVod.class).putExtra("url", video.getVideoUrl()));
    }

    /** Opens the screen a deep link names, with its parameters and any more extras. */
    public static void openDeepLink(Activity activity, DeepLink link, Bundle extras) {
        // The class name comes from the link as a string. A wrong name only shows up as the
        // ActivityNotFoundException caught below.
        Intent intent = new Intent().setClassName(activity, link.getClassName());
        // The link's parameters go in first and the extras after, so an extra with the same key
        // replaces a link parameter.
        for (Map.Entry<String, String> param : link.getParams().entrySet()) {
            DeepLink.putExtra(intent, param.getKey(), param.getValue());
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity, "无法打开链接");
        }
    }

    /** Shows a web page. */
    public static void open(Activity activity, String url) {
        // Uses the same "url" key that openItem uses for web pages.
        activity.startActivity(new Intent(activity, BaseWebViewActivity.class).putExtra("url", url));
    }

    public static void closeActivity(Activity activity) {
        activity.finish();
    }

    public static void showMessage(String message) {
        // Uses the application context, so it works with no screen at hand.
        showToast(AppContext.getInstance(), message);
    }

    /** Opens a list item: a news item in its detail screen, anything else as its web page with its bar. */
    public static void openItem(Activity activity, ApiResult item) {
        // News items open by id and catalog. Every other item opens its page by URL, with its id
        // as text and its title.
        if (item instanceof NewsInfo) {
            activity.startActivity(new Intent(activity, NewsDetail.class).putExtra("news_id", item.getId())
                    .putExtra("catalog", ((NewsInfo) item).getCatalog()));
        } else {
            activity.startActivity(new Intent(activity, BaseWebViewActivity.class).putExtra("url", item.getUrl())
                    .putExtra("id", String.valueOf(item.getId())).putExtra("title", item.getTitle()));
        }
    }

    /** Plays a live channel in the radio or the TV station screen. */
    public static void openChannel(Activity activity, String channelName, String programName, boolean isVideo, String liveUrl, int cid, int pid) {
        // One flag picks the screen and is also sent as "isvideo", as the int 1 or 0 rather than a
        // boolean.
        Intent intent = new Intent(activity, isVideo ? VideoStationPlay_JcPlayerActivity.class : AudioStationPlay_JcPlayerActivity.class);
        activity.startActivity(intent.putExtra("cid", cid).putExtra("pid", pid).putExtra("isvideo", isVideo ? 1 : 0)
                .putExtra("liveurl", liveUrl).putExtra("channelname", channelName).putExtra("programname", programName));
    }

    /** Offers the item's title and page to the apps that share text. */
    public static void share(NewsInfo news) {
        // The id is sent as text.
        WebActions.shareNews(new NewsItem(String.valueOf(news.getId()), news.getTitle(), news.getUrl()));
    }

    /** Hands the video, at the point reached, to an app that plays it on a screen. */
    public static void pushVideo(Context context, Object url, long duration, long position, String title) {
        // String.valueOf turns a null url into the text "null".
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(String.valueOf(url)), "video/*")
                .putExtra(Intent.EXTRA_TITLE, title).putExtra("position", position).putExtra("duration", duration);
        try {
            // NEW_TASK is needed because the context may not be an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            showToast(context, "没有找到可以投屏的应用");
        }
    }

    public static void showMessage(Context context, String message) {
        // 3500 ms is over 2000, so the toast is long.
        showToast(context, message, 3500);
    }

    /** The user's own page: the login while nobody is logged in. */
    public static void openUserInfo(Context context) {
        // Here this always opens the login screen.
        openLogin(context);
    }

    /** The works an author sent to a contest. */
    public static void openMatchPage(Context context, int matchId, long authorId) {
        // authorId is narrowed to int, so larger values wrap: 4294967297L gives 1.
        context.startActivity(new Intent(context, PhotoMatchImageListActivity.class).putExtra("id", matchId).putExtra("authorid", (int) authorId));
    }

    /** The comments on a picture of a contest. */
    public static void openImageDetail(Activity activity, int matchId, int photoId) {
        // Only photoId goes into the intent, under "id".
        activity.startActivity(new Intent(activity, PhotoMatchCommentListActivity.class).putExtra("id", photoId));
    }

    public static void openPublishImageList(Activity activity, int matchId, int eventTypeId, String title) {
        activity.startActivity(new Intent(activity, PhotoMatchPublishImageListActivity.class).putExtra("id", matchId)
                .putExtra("eventtypeid", eventTypeId).putExtra("title", title));
    }

    /** A contest's ranking, by the service's query that orders it. */
    public static void openRanking(Activity activity, String param, int matchId, String title) {
        // The query text goes as "param". openEditorChoice passes one in the form "?c=...&a=...".
        activity.startActivity(new Intent(activity, PhotoMatchRankActivity.class).putExtra("param", param).putExtra("id", matchId).putExtra("title", title));
    }

    /** The editors' choice: the ranking of the pictures editors liked. */
    public static void openEditorChoice(Activity activity, int matchId) {
        openRanking(activity, "?c=Eventphotograph&a=geteditorlike", matchId, "编辑推荐");
    }

    public static void openRecommendDetail(Activity activity, int matchId, int typeId, String title, int showUploadButton) {
        // The title goes under "windowtitle", not "title", and the upload flag is an int under
        // "showuploadimgbutton".
        activity.startActivity(new Intent(activity, PhotoMatchRecommendDetailListActivity.class).putExtra("id", matchId)
                .putExtra("typeid", typeId).putExtra("windowtitle", title).putExtra("showuploadimgbutton", showUploadButton));
    }

    public static void openSearch(Activity activity, int matchId, String title, String keywords) {
        activity.startActivity(new Intent(activity, PhotoMatchSearchResultActivity.class).putExtra("id", matchId)
                .putExtra("title", title).putExtra("keywords", keywords));
    }
}
