/*
 * Drives the photo-contest screens under Robolectric against a StandInServer and checks what they
 * show against the server's "works" JSON. Each test opens screens through open(). It builds the
 * activity, waits until its list has rows and its load thread has ended, then runs the main
 * looper's pending work. tap() lays out a list, clicks one row and returns the intent that
 * started, so tests can feed it back into open() to follow navigation. setUp() reports an online
 * Wi-Fi network before each test, and some tests add works to the server's array, so several
 * expected counts are read from the server through works() rather than fixed.
 */
package cn.melrenia.qjm.ui.photomatch;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.adapter.photomatch.ImageAdapter;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.compotent.DragSortCallback;
import cn.melrenia.qjm.model.photomatch.image.PhotoItem;
import cn.melrenia.qjm.net.entity.base.ApiResult;
import cn.melrenia.qjm.ui.base.BaseListActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMatchTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is held in a field so works() and the tests can read, and in two tests
        // change, the same "works" array the screens load from.
        server = StandIn.server();
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is registered so the app treats itself as online; the offline
        // test later replaces it with null.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * setClass() changes the passed intent in place, so an intent taken from
     * getNextStartedActivity() can be opened directly. The caller must pass a BaseListActivity
     * screen, because the wait reads its adapter and loadThread.
     */
    private static <T extends BaseListActivity<?, ?>> T open(Class<T> screen, Intent extras) throws Exception {
        extras.setClass(RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, extras).setup().get();
        await(() -> activity.adapter.getDataCount() > 0 && !activity.loadThread.isAlive()); // a cached list is refreshed
        // Runs tasks the load thread posted to the main looper, so assertions see the adapter
        // after the last update.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The expected text, such as "title - author", is whatever the item's toString() gives; a null
     * item yields "null".
     */
    private static String row(BaseListActivity<?, ?> list, int position) {
        return String.valueOf(list.adapter.getItem(position));
    }

    private static Intent tap(BaseListActivity<?, ?> list, int position) {
        RecyclerView rows = list.recyclerView;
        // Without a measure and layout the RecyclerView binds no view holders, so
        // findViewHolderForAdapterPosition() returns null and the click throws. The 1000 by 2000
        // bounds leave room for the positions tapped here.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Null when the click started no activity, as with comment rows, which open a popup
        // instead.
        return shadowOf(list).getNextStartedActivity();
    }

    private static String dialogTitle() {
        // Null when no dialog has been shown or the latest one is not a SweetAlertDialog.
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog ? ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText() : null;
    }

    /** How many works of contest 1 the server holds with that field's value (the contest's own when null). */
    private int works(String field, int value) throws Exception {
        JSONArray works = server.photomatch().getJSONArray("works");
        int count = 0;
        for (int i = 0; i < works.length(); i++) {
            // For example, with field "authorid", value 2 and works by authors 1, 2 and 2, the
            // count is 2; with a null field every work counts.
            count += field == null || works.getJSONObject(i).getInt(field) == value ? 1 : 0;
        }
        return count;
    }

    /**
     * Stores the user with saveLoginInfo(); tests that post, delete or upload call this before
     * opening the screen.
     */
    private static void login(int uid, String account, String password) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setAccount(account);
        user.setPassword(password);
        AppContext.getInstance().saveLoginInfo(user);
    }

    @Test
    public void contestHomeShowsItsWorksAndSearchNeedsAKeyword() throws Exception {
        PhotoMatchActivity home = open(PhotoMatchActivity.class, new Intent().putExtra("id", 1));
        // The home list holds every work the server has, whatever its author or category.
        assertEquals(works(null, 0), home.adapter.getDataCount());
        assertEquals("最美家乡摄影大赛", ((CollapsingToolbarLayout) home.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // With the search box still empty, the search button raises a dialog titled "错误" instead
        // of starting the results screen.
        home.findViewById(R.id.refresh).performClick();
        assertEquals("错误", dialogTitle());

        ((EditText) home.findViewById(R.id.search_text)).setText("晚霞");
        Thread.sleep(350); // xUtils drops a second click of the same handler within 300 ms
        home.findViewById(R.id.refresh).performClick();
        // The started intent carries the keyword, which the results screen puts back into its own
        // search box.
        Intent search = shadowOf(home).getNextStartedActivity();
        PhotoMatchSearchResultActivity result = open(PhotoMatchSearchResultActivity.class, search);
        assertEquals(2, result.adapter.getDataCount());
        assertEquals("晚霞", ((EditText) result.findViewById(R.id.search_text)).getText().toString());
        assertEquals("湖边的晚霞 - 王读者", row(result, 1));

        // Row 1 of the home list opens that work's author's works, so the expected count filters
        // on authorid 2.
        Intent works = tap(home, 1);
        assertEquals(PhotoMatchImageListActivity.class.getName(), works.getComponent().getClassName());
        PhotoMatchImageListActivity authorWorks = open(PhotoMatchImageListActivity.class, works);
        assertEquals(works("authorid", 2), authorWorks.adapter.getDataCount());
    }

    @Test
    public void rankingPublishedCategoriesAndRecommendationsOpenTheirPictures() throws Exception {
        // The "param" extra picks the server query. Ranked rows read "title - author (likes)",
        // with the most liked first.
        PhotoMatchRankActivity rank = open(PhotoMatchRankActivity.class, new Intent().putExtra("id", 1)
                .putExtra("param", "?c=Eventphotograph&a=getorderbycatlike"));
        assertEquals("赶集的老人 - 王读者 (52)", row(rank, 0));
        Uri picture = Uri.parse(rank.adapter.getItem(0).getPictureUrl());
        assertEquals("/img/w102.jpg", picture.getPath());
        // Layout makes the row bind and start its image load. The wait holds until the adapter has
        // recorded the URL and Fresco has decoded the bitmap into memory.
        rank.recyclerView.layout(0, 0, 1000, 2000);
        await(() -> rank.adapter.imageUrls.contains(picture.toString()) && Fresco.getImagePipeline().isInBitmapMemoryCache(picture));
        // The tapped row passes its author's id, 2, to the screen it opens.
        assertEquals(2, tap(rank, 0).getIntExtra("authorid", 0));

        PhotoMatchPublishActivity publish = open(PhotoMatchPublishActivity.class, new Intent().putExtra("id", 1));
        assertEquals(2, publish.adapter.getDataCount());
        PhotoMatchPublishImageListActivity category = open(PhotoMatchPublishImageListActivity.class, tap(publish, 0));
        assertEquals(works("eventtypeid", 1), category.adapter.getDataCount());

        PhotoMatchRecommendListActivity recommends = open(PhotoMatchRecommendListActivity.class, new Intent().putExtra("id", 1));
        PhotoMatchRecommendDetailListActivity chosen = open(PhotoMatchRecommendDetailListActivity.class, tap(recommends, 0));
        assertEquals(2, chosen.adapter.getDataCount());
        // A recommended work opens its comment list, keyed by the work id 101.
        Intent comments = tap(chosen, 0);
        assertEquals(PhotoMatchCommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(101, comments.getIntExtra("id", 0));
    }

    @Test
    public void postedCommentAppearsAndTheFirstOneCanBeDeleted() throws Exception {
        login(1, "reporter", "123456");
        PhotoMatchCommentListActivity comments = open(PhotoMatchCommentListActivity.class, new Intent().putExtra("id", 101));
        assertEquals(1, comments.adapter.getDataCount());
        ((EditText) comments.findViewById(R.id.edt_content)).setText("光线很好");
        // The new comment is appended after the one already there, taking the count from 1 to 2.
        comments.findViewById(R.id.btn_send).performClick();
        await(() -> comments.adapter.getDataCount() == 2);
        assertEquals("李记者：光线很好", row(comments, 1));

        // Tapping a row opens the delete popup. Dismissing it, as a touch outside would, lets the
        // next tap open a popup for row 1.
        tap(comments, 0);
        comments.popupWindow.dismiss(); // a touch outside
        tap(comments, 1);
        // This deletes the comment just posted at position 1, so the older one moves back to row
        // 0.
        comments.popupWindow.getContentView().findViewById(R.id.pop_win_del).performClick();
        await(() -> comments.adapter.getDataCount() == 1);
        assertEquals("操作成功", dialogTitle());
        assertEquals("李记者：拍摄于清晨六点。", row(comments, 0));

        // The remaining comment can be deleted the same way, leaving an empty list.
        tap(comments, 0);
        comments.popupWindow.getContentView().findViewById(R.id.pop_win_del).performClick();
        await(() -> comments.adapter.getDataCount() == 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picturesUploadedFromTheHomeReachTheContestInTheSortedOrderAndShowThere() throws Exception {
        login(2, "reader", "654321");
        // Two pictures are placed in the camera folder for the picker to offer.
        StandIn.picture("DCIM/Camera", "first.jpg", 40);
        StandIn.picture("DCIM/Camera", "second.jpg", 40);
        PhotoMatchActivity home = open(PhotoMatchActivity.class, new Intent().putExtra("id", 1));
        int shown = home.adapter.getDataCount();
        home.fab.performClick();
        // The upload screen is started for a result, and its intent is reused below to build it
        // and to deliver the result.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        PhotoMatchUploadImageActivity upload = Robolectric.buildActivity(PhotoMatchUploadImageActivity.class, started.intent).setup().get();
        upload.findViewById(R.id.imageList).performClick();
        StandIn.pickPictures(upload, 2);
        RecyclerView rows = upload.findViewById(R.id.lvList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        String first = ((ImageAdapter<?>) rows.getAdapter()).getItems().get(0).getName();
        String second = ((ImageAdapter<?>) rows.getAdapter()).getItems().get(1).getName();
        // onMove() swaps positions 0 and 1, as a drag would, so the second picture now leads the
        // list.
        new DragSortCallback((ImageAdapter<?>) rows.getAdapter()).onMove(rows, rows.findViewHolderForAdapterPosition(0),
                rows.findViewHolderForAdapterPosition(1));
        assertEquals(second, ((ImageAdapter<?>) rows.getAdapter()).getItems().get(0).getName());

        Thread.sleep(350); // xUtils drops a click within 300 ms of the picker button's
        upload.findViewById(R.id.text_send).performClick();
        // Waits on the success dialog; the upload runs off the main thread.
        await(() -> "发送成功".equals(dialogTitle()));
        JSONArray works = server.photomatch().getJSONArray("works");
        // The server receives the works in the list's new order: second, then first. Each work's
        // title is the picture's file name.
        assertEquals(second, works.getJSONObject(works.length() - 2).getString("title"));
        assertEquals(first, works.getJSONObject(works.length() - 1).getString("title"));
        assertTrue(works.getJSONObject(works.length() - 1).getString("url").contains("/files/photo_"));

        // The upload screen finishes with result code 17. Passing that result to the home screen
        // makes it reload and show both new works.
        assertEquals(17, shadowOf(upload).getResultCode());
        shadowOf(home).receiveResult(started.intent, 17, null);
        await(() -> home.adapter.getDataCount() == shown + 2);
    }

    @Test
    public void aPictureTheServerRefusesStaysToBeSentAgainAndBackAsksFirst() throws Exception {
        login(2, "reader", "654321");
        StandIn.picture("DCIM/Camera", "kept.jpg", 40);
        StandIn.picture("DCIM/Camera", "refused.jpg", 40);
        PhotoMatchUploadImageActivity upload = Robolectric.buildActivity(PhotoMatchUploadImageActivity.class,
                new Intent().putExtra("id", 1).putExtra("rule", "")).setup().get();
        upload.findViewById(R.id.imageList).performClick();
        StandIn.pickPictures(upload, 2);
        RecyclerView rows = upload.findViewById(R.id.lvList);
        // picked is the adapter's own list, so removals made after sending are seen through it.
        List<?> picked = ((ImageAdapter<?>) rows.getAdapter()).getItems();
        // Truncating the second file to zero bytes after it was picked makes that one upload fail
        // while the first succeeds.
        new FileOutputStream(((PhotoItem) picked.get(1)).getPath()).close(); // emptied after it was picked
        Thread.sleep(350); // xUtils drops a click within 300 ms of the picker button's
        upload.findViewById(R.id.text_send).performClick();
        await(() -> "发送成功".equals(dialogTitle()));
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        assertTrue(((PhotoItem) picked.get(0)).getName().endsWith("refused.jpg"));
        assertFalse(((PhotoItem) picked.get(0)).isUploaded());

        // Back is dispatched as a full down and up pair. With a picture still unsent the screen
        // stays open and shows a "提示" dialog.
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(upload.isFinishing());
        assertEquals("提示", dialogTitle());
    }

    @Test
    public void nextPagesFollowTheRowsShown() throws Exception {
        JSONArray works = server.photomatch().getJSONArray("works");
        // Adds 22 works, with ids 900 to 921 and titles 长卷0 to 长卷21, all in contest 1, so the
        // lists need a second page.
        for (int i = 0; i < 22; i++) {
            works.put(new JSONObject().put("id", 900 + i).put("matchid", 1).put("eventtypeid", 1).put("authorid", 1)
                    .put("author", "李记者").put("title", "长卷" + i).put("url", "").put("likes", 0).put("recommendid", 0));
        }
        try {
            PhotoMatchRankActivity rank = open(PhotoMatchRankActivity.class, new Intent().putExtra("id", 1)
                    .putExtra("param", "?c=Eventphotograph&a=getorderbycatlike"));
            // The first ranked page stops at 20 rows, short of every work now on the server.
            assertEquals(20, rank.adapter.getDataCount());
            // The total is read after the additions, so it includes the 22 new works.
            int all = works(null, 0);
            rank.refreshLayout.autoLoadMore();
            // Idling the looper for a second runs the refresh layout's delayed load-more work; the
            // wait then holds until every work is listed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(() -> rank.adapter.getDataCount() == all);

            PhotoMatchSearchResultActivity found = open(PhotoMatchSearchResultActivity.class, new Intent().putExtra("id", 1).putExtra("keywords", "长卷"));
            // The keyword matches 23 works, one more than the 22 added; the first page shows 21
            // and the second page brings the rest. The last row is the last work added.
            assertEquals(21, found.adapter.getDataCount());
            found.refreshLayout.autoLoadMore();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(() -> found.adapter.getDataCount() == 23);
            assertEquals("长卷21 - 李记者", row(found, 22));
        } finally {
            // Removes the added works from the end of the shared array so later tests see the
            // original list. The loop stops at the first id below 900 or when 3 works remain.
            while (works.length() > 3 && works.getJSONObject(works.length() - 1).getInt("id") >= 900) {
                works.remove(works.length() - 1);
            }
        }
    }

    @Test
    public void offlineListComesFromTheCacheAndARefreshReplacesIt() throws Exception {
        // Opening this screen online once fills the cache that the offline screen reads.
        open(PhotoMatchPublishActivity.class, new Intent().putExtra("id", 1));
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        PhotoMatchPublishActivity offline = open(PhotoMatchPublishActivity.class, new Intent().putExtra("id", 1));
        assertEquals(2, offline.adapter.getDataCount());
        // A refresh while offline still leaves the 2 cached categories, with "风光" first.
        offline.dataLoader.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> offline.adapter.getDataCount() == 2);
        assertEquals("风光", ((ApiResult) offline.adapter.getItem(0)).getTitle());
    }
}
