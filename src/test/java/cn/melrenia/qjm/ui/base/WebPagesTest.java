/*
 * Exercises the web page screen BaseWebViewActivity and two shared widgets, the day-night sheet
 * and PullToRefreshListView, under Robolectric with native graphics. Pages are opened either as a
 * user reaches them, from Main through the on-demand list and ToastUtil.openItem, or directly with
 * page(), which fills the intent extras the screen reads. Tests click toolbar buttons, entries of
 * bottom-sheet menus found by fragment tag, and long-press hits on the WebView, then check
 * counters, toasts, started intents and visibility. The day-night tests change process-wide
 * AppCompat state, so each ends with closeApp() to put that state back for the tests after it.
 */
package cn.melrenia.qjm.ui.base;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.compotent.PullToRefreshListView;
import cn.melrenia.qjm.net.entity.base.ApiResult;
import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.ui.UserLogin;
import cn.melrenia.qjm.ui.fragment.base.DayNightSwitchDialogFragment;
import cn.melrenia.qjm.ui.fragment.bottomsheet.WebHeaderMoreMenuFragment;
import cn.melrenia.qjm.ui.fragment.bottomsheet.WebPictureLongClickMenuFragment;
import cn.melrenia.qjm.ui.media.MediaVodPlayActivity;
import cn.melrenia.qjm.util.ToastUtil;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import theme.ThemeConfig;
import viewholder.PictureMenuHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
    }

    /**
     * The id goes both into the "id" extra and into the url, so page("101", ...) loads
     * .../news/101.html and its WebView is reached with getWebPage("101"); pullUp fills the
     * "pullup" extra that the close-on-pull test sets to true.
     */
    private static BaseWebViewActivity page(String id, boolean pullUp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class).putExtra("id", id)
                .putExtra("namespace", "news").putExtra("title", "三号线").putExtra("pullup", pullUp)
                .putExtra("url", "http://www.news-portal.example/news/" + id + ".html");
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    /**
     * Returns an empty string for a view that is not visible, so await conditions such as
     * "1".equals(...) stay false while a counter is hidden.
     */
    private static String text(BaseWebViewActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void pageOfAListItemShowsItsBarAndEachButtonSendsItsAction() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((ListView) main.findViewById(R.id.main_list)).performItemClick(null, 7, 7); // 点播
        // The on-demand screen is built from the intent Main started, the same intent a device
        // would deliver.
        MediaVodPlayActivity vod = Robolectric.buildActivity(MediaVodPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = vod.findViewById(R.id.lvList);
        // The list loads asynchronously; row 2 is only read once all three rows are there.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        ToastUtil.openItem(vod, (ApiResult) ((BaseItemAdapter<?>) rows.getAdapter()).getItem(2)); // as the item lists open a row
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, shadowOf(vod).getNextStartedActivity()).setup().get();
        // The bottom toolbar turns visible only after the item's data arrive, so every button
        // below is clicked after this wait.
        await(() -> activity.findViewById(R.id.bottom_toolbar).getVisibility() == View.VISIBLE);
        assertEquals("乡村振兴访谈", text(activity, R.id.web_title));

        // Each action's answer comes back asynchronously, so each count is awaited; the share
        // toast is read only after the share count shows 1.
        activity.findViewById(R.id.btn_star).performClick();
        await(() -> "1".equals(text(activity, R.id.star_count)));
        activity.findViewById(R.id.btn_share).performClick();
        await(() -> "1".equals(text(activity, R.id.share_count)));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_comment).performClick();
        // The comment button opens an alert dialog whose view is the text field; its positive
        // button sends the typed text.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("好消息");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "1".equals(text(activity, R.id.comment_count)));

        // Reports a main-frame load error through the page's own WebViewClient; the request is
        // built inline and the error argument is null.
        WebView web = activity.getWebPage("503").getWebView();
        shadowOf(web).getWebViewClient().onReceivedError(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("http://x/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }, null);
        // After that error the toolbar is hidden again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_toolbar).getVisibility());
    }

    @Test
    public void noItemAsksForNoCounts() throws Exception {
        // With id "-1" the toolbar must stay invisible; the sleep and the await that holds at once
        // give any request the page might send time to land before the check.
        BaseWebViewActivity activity = page("-1", false);
        Thread.sleep(500);
        StandIn.await(() -> true);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_toolbar).getVisibility());
    }

    @Test
    public void pullingPastTheFooterClosesThePage() {
        BaseWebViewActivity activity = page("101", true);
        SmartRefreshLayout layout = activity.findViewById(R.id.lvRefLayer);
        // autoLoadMore(0) starts loading more without delay; two seconds of main-looper time let
        // the layout finish, after which a page opened with pullup true has finished.
        layout.autoLoadMore(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreMenuReloadsAndSharesThePage() {
        BaseWebViewActivity activity = page("101", false);
        // The menu is shown through a fragment transaction, so pending transactions run before it
        // is looked up by its tag.
        activity.findViewById(R.id.btn_more).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        WebHeaderMoreMenuFragment menu = (WebHeaderMoreMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("more_menu");
        menu.getDialog().findViewById(R.id.btn_refresh).performClick();
        // The refresh entry reloads the page's WebView exactly once.
        assertEquals(1, shadowOf(activity.getWebPage("101").getWebView()).getReloadInvocations());
        menu.getDialog().findViewById(R.id.btn_share).performClick();
        // The share entry starts a chooser, read here from the application's shadow; the real
        // share intent sits inside its EXTRA_INTENT, and its text is the title, a space, then the
        // url.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("三号线 http://www.news-portal.example/news/101.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A RecyclerView in a dialog gets no layout pass in tests, so it is measured and laid out to
     * 1000 by 1000 to make the holder at position 0 exist; each await poll calls this again, so it
     * sees the holder as currently bound.
     */
    private static PictureMenuHolder holder(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return (PictureMenuHolder) list.findViewHolderForAdapterPosition(0);
    }

    /**
     * Fakes a long press on an image: the hit test result becomes IMAGE_TYPE with the given url,
     * the WebView's long-click listener runs, and pending transactions run so the "picture_menu"
     * fragment can be found.
     */
    private static RecyclerView pictureMenu(BaseWebViewActivity activity, String url) {
        WebView web = activity.getWebPage("101").getWebView();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        activity.getSupportFragmentManager().executePendingTransactions();
        WebPictureLongClickMenuFragment menu = (WebPictureLongClickMenuFragment) activity.getSupportFragmentManager().findFragmentByTag("picture_menu");
        return menu.getDialog().findViewById(R.id.lvList);
    }

    @Test
    public void pictureMenuOffersQrCodeOnlyForPicturesHoldingOne() throws Exception {
        BaseWebViewActivity activity = page("101", false);
        RecyclerView plain = pictureMenu(activity, "http://img.news-portal.example/picture");
        // For a url without a qrcode parameter the QR button ends up gone, and the open-image
        // button starts an activity whose data is that picture url.
        await(() -> holder(plain).qrCodeButton.getVisibility() == View.GONE);
        holder(plain).openImageButton.performClick();
        assertEquals("http://img.news-portal.example/picture", shadowOf(activity).getNextStartedActivity().getDataString());

        BaseWebViewActivity second = page("101", false);
        // The second menu is opened on a second page, with a url whose qrcode parameter holds a
        // page address.
        RecyclerView coded = pictureMenu(second, "http://img.news-portal.example/picture?qrcode=http://www.news-portal.example/app/1");
        // The QR button's label is set only once detection completes, so it is awaited before the
        // click, which opens a web page screen with the qrcode value as its url.
        await(() -> "识别二维码".equals(holder(coded).qrCodeButton.getText().toString()));
        assertEquals(View.VISIBLE, holder(coded).qrCodeButton.getVisibility());
        holder(coded).qrCodeButton.performClick();
        Intent open = shadowOf(second).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.news-portal.example/app/1", open.getStringExtra("url"));
    }

    @Test
    public void dayNightButtonStoresAppliesMarksAndCloses() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.findViewById(R.id.main_list);
        // Position 4 of the launcher list opens the day-night sheet, found by the "daynight" tag
        // after pending transactions run.
        list.performItemClick(null, 4, 4);
        main.getSupportFragmentManager().executePendingTransactions();
        DayNightSwitchDialogFragment sheet = (DayNightSwitchDialogFragment) main.getSupportFragmentManager().findFragmentByTag("daynight");
        MaterialButton night = sheet.getDialog().findViewById(R.id.btn_night);
        // One click on the night button must store DARK in AppContext, set AppCompat's default to
        // MODE_NIGHT_YES, put an icon on that button and none on btn_followed, and hide the sheet.
        night.performClick();
        assertEquals(ThemeConfig.DayNightMode.DARK, AppContext.getInstance().getDayNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertNotNull(night.getIcon());
        assertNull(((MaterialButton) sheet.getDialog().findViewById(R.id.btn_followed)).getIcon());
        View bottomSheet = sheet.getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(bottomSheet).getState());
        closeApp();
    }

    @Test
    public void screensFollowTheStoredDayNightModeFromTheAppsStart() throws Exception {
        // DARK runs first and DAYLIGHT second, so the second round shows that the stored mode
        // replaces the one applied before it.
        for (ThemeConfig.DayNightMode mode : new ThemeConfig.DayNightMode[]{ThemeConfig.DayNightMode.DARK, ThemeConfig.DayNightMode.DAYLIGHT}) {
            AppContext.getInstance().setDayNightMode(mode);
            // closeApp() and then onCreate() replay the app's start, so the screen built next can
            // only take its mode from what was stored.
            closeApp();
            AppContext.getInstance().onCreate();
            UserLogin screen = Robolectric.buildActivity(UserLogin.class).setup().get();
            boolean dark = mode == ThemeConfig.DayNightMode.DARK;
            // Only the night bits of uiMode are compared, masked with UI_MODE_NIGHT_MASK.
            assertEquals(dark ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO,
                    screen.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            TypedValue background = new TypedValue();
            screen.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
            // The theme's resolved background colour must have luminance below 0.2 in dark mode
            // and at least 0.2 in daylight.
            assertEquals(dark, Color.luminance(background.data) < 0.2f);
        }
        closeApp();
    }

    /**
     * As if the app were closed: no screen is open (the tests leave theirs registered with AppCompat,
     * which recreates them when the mode changes) and the mode is the system's.
     */
    private static void closeApp() throws Exception {
        // sActivityDelegates is a private static field, so it is read by reflection; clearing it
        // is what stops AppCompat from recreating earlier screens.
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        open.setAccessible(true);
        ((Collection<?>) open.get(null)).clear();
        // MODE_NIGHT_FOLLOW_SYSTEM is the mode that makes the app follow the system.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void pullToRefreshListMovesThroughItsStates() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Built directly with a null attribute set and driven only by calls to onTouchEvent and
        // onScrollStateChanged, without being attached to a window.
        PullToRefreshListView list = new PullToRefreshListView(main, null);
        // A one-element array, because the listener lambda cannot assign to a local int.
        int[] refreshed = {0};
        list.setOnRefreshListener(() -> refreshed[0]++);
        TextView tips = list.findViewById(R.id.head_tipsTextView);
        long t = SystemClock.uptimeMillis();
        // A down at y 0 and a move to y 5 show the pull label; after the touch-scroll state is
        // set, a move to y 2000 shows the release label, and the up shows the refreshing label and
        // calls the listener once.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 5, 0));
        assertEquals(main.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
        list.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        assertEquals(main.getString(R.string.pull_to_refresh_release_label), tips.getText().toString());
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));
        assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
        assertEquals(1, refreshed[0]);

        // onRefreshComplete puts the label back to pull, after which a second gesture, this time
        // without onScrollStateChanged, triggers a second refresh.
        list.onRefreshComplete();
        assertEquals(main.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 5, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));
        assertEquals(2, refreshed[0]);
    }
}
