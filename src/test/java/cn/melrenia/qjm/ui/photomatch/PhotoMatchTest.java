package cn.melrenia.qjm.ui.photomatch;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.adapter.photomatch.ImageAdapter;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.compotent.DragSortCallback;
import cn.melrenia.qjm.net.entity.base.ApiResult;
import cn.melrenia.qjm.ui.base.BaseListActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMatchTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static <T extends BaseListActivity<?, ?>> T open(Class<T> screen, Intent extras) throws Exception {
        extras.setClass(RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, extras).setup().get();
        await(() -> activity.adapter.getDataCount() > 0);
        return activity;
    }

    private static String row(BaseListActivity<?, ?> list, int position) {
        return String.valueOf(list.adapter.getItem(position));
    }

    private static Intent tap(BaseListActivity<?, ?> list, int position) {
        RecyclerView rows = list.recyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private static String dialogTitle() {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog ? ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText() : null;
    }

    /** How many works of contest 1 the server holds with that field's value (the contest's own when null). */
    private int works(String field, int value) throws Exception {
        JSONArray works = server.photomatch().getJSONArray("works");
        int count = 0;
        for (int i = 0; i < works.length(); i++) {
            count += field == null || works.getJSONObject(i).getInt(field) == value ? 1 : 0;
        }
        return count;
    }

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
        assertEquals(works(null, 0), home.adapter.getDataCount());
        assertEquals("最美家乡摄影大赛", ((CollapsingToolbarLayout) home.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        home.findViewById(R.id.refresh).performClick();
        assertEquals("错误", dialogTitle());

        ((EditText) home.findViewById(R.id.search_text)).setText("晚霞");
        Thread.sleep(350); // xUtils drops a second click of the same handler within 300 ms
        home.findViewById(R.id.refresh).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        PhotoMatchSearchResultActivity result = open(PhotoMatchSearchResultActivity.class, search);
        assertEquals(2, result.adapter.getDataCount());
        assertEquals("湖边的晚霞 - 王读者", row(result, 1));

        Intent works = tap(home, 1);
        assertEquals(PhotoMatchImageListActivity.class.getName(), works.getComponent().getClassName());
        PhotoMatchImageListActivity authorWorks = open(PhotoMatchImageListActivity.class, works);
        assertEquals(works("authorid", 2), authorWorks.adapter.getDataCount());
    }

    @Test
    public void rankingPublishedCategoriesAndRecommendationsOpenTheirPictures() throws Exception {
        PhotoMatchRankActivity rank = open(PhotoMatchRankActivity.class, new Intent().putExtra("id", 1)
                .putExtra("param", "?c=Eventphotograph&a=getorderbycatlike"));
        assertEquals("赶集的老人 - 王读者 (52)", row(rank, 0));
        assertEquals(2, tap(rank, 0).getIntExtra("authorid", 0));

        PhotoMatchPublishActivity publish = open(PhotoMatchPublishActivity.class, new Intent().putExtra("id", 1));
        assertEquals(2, publish.adapter.getDataCount());
        PhotoMatchPublishImageListActivity category = open(PhotoMatchPublishImageListActivity.class, tap(publish, 0));
        assertEquals(works("eventtypeid", 1), category.adapter.getDataCount());

        PhotoMatchRecommendListActivity recommends = open(PhotoMatchRecommendListActivity.class, new Intent().putExtra("id", 1));
        PhotoMatchRecommendDetailListActivity chosen = open(PhotoMatchRecommendDetailListActivity.class, tap(recommends, 0));
        assertEquals(2, chosen.adapter.getDataCount());
        Intent comments = tap(chosen, 0);
        assertEquals(PhotoMatchCommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(101, comments.getIntExtra("id", 0));
    }

    @Test
    public void postedCommentAppearsAndTheDeletedOneGoes() throws Exception {
        login(2, "reader", "654321");
        PhotoMatchCommentListActivity comments = open(PhotoMatchCommentListActivity.class, new Intent().putExtra("id", 101));
        assertEquals(1, comments.adapter.getDataCount());
        ((EditText) comments.findViewById(R.id.edt_content)).setText("光线很好");
        comments.findViewById(R.id.btn_send).performClick();
        await(() -> comments.adapter.getDataCount() == 2);
        assertEquals("王读者：光线很好", row(comments, 1));

        tap(comments, 1);
        PopupWindow menu = comments.popupWindow;
        menu.getContentView().findViewById(R.id.pop_win_del).performClick();
        await(() -> comments.adapter.getDataCount() == 1);
        assertEquals("操作成功", dialogTitle());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void uploadedPicturesReachTheContestInTheSortedOrder() throws Exception {
        login(2, "reader", "654321");
        File first = StandIn.picture("DCIM/Camera", "first.jpg", 40);
        File second = StandIn.picture("DCIM/Camera", "second.jpg", 40);
        PhotoMatchUploadImageActivity upload = Robolectric.buildActivity(PhotoMatchUploadImageActivity.class,
                new Intent().putExtra("id", 1).putExtra("rule", "每人最多上传5张作品。")).setup().get();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(first.getPath());
        picked.add(second.getPath());
        upload.onActivityResult(1, 1, new Intent().putStringArrayListExtra("selectItems", picked));
        RecyclerView rows = upload.findViewById(R.id.lvList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        new DragSortCallback((ImageAdapter<?>) rows.getAdapter()).onMove(rows, rows.findViewHolderForAdapterPosition(0),
                rows.findViewHolderForAdapterPosition(1));
        assertEquals("second.jpg", ((ImageAdapter<?>) rows.getAdapter()).getItems().get(0).getName());

        upload.findViewById(R.id.text_send).performClick();
        await(() -> "发送成功".equals(dialogTitle()));
        JSONArray works = server.photomatch().getJSONArray("works");
        assertEquals("second.jpg", works.getJSONObject(works.length() - 2).getString("title"));
        assertEquals("first.jpg", works.getJSONObject(works.length() - 1).getString("title"));
        assertTrue(works.getJSONObject(works.length() - 1).getString("url").contains("/files/photo_"));
    }

    @Test
    public void offlineListComesFromTheCacheAndARefreshReplacesIt() throws Exception {
        open(PhotoMatchPublishActivity.class, new Intent().putExtra("id", 1));
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        PhotoMatchPublishActivity offline = open(PhotoMatchPublishActivity.class, new Intent().putExtra("id", 1));
        assertEquals(2, offline.adapter.getDataCount());
        offline.dataLoader.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> offline.adapter.getDataCount() == 2);
        assertEquals("风光", ((ApiResult) offline.adapter.getItem(0)).getTitle());
    }
}
