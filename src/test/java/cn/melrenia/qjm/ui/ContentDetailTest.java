/*
 * Tests the four content detail screens against items held by the StandInServer. Each screen is
 * opened with the news_id, catalog and updatedate extras from item, and the test waits until its
 * loaded views appear. NewsDetail shows an item or its failure state. VideoDetail opens VideoVod
 * when play is pressed. SpeciaDetail lists its issues, reloads on refresh and opens an issue on
 * tap. PictureGroupDetail pages through pictures, changing the caption with each page.
 */
package cn.melrenia.qjm.ui;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.compotent.CustomVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ContentDetailTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
    }

    /**
     * Every screen reads the same three extras; only the screen and the id change between tests.
     */
    private static Intent item(Class<?> screen, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("news_id", id).putExtra("catalog", 1)
                .putExtra("updatedate", "2026-12-12 08:00:00");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newsDetailShowsItemOrFailureState() throws Exception {
        NewsDetail news = Robolectric.buildActivity(NewsDetail.class, item(NewsDetail.class, 101)).setup().get();
        // news_detail_pop becomes visible both on success and on failure, so the content view is
        // what tells the two apart.
        await(() -> news.findViewById(R.id.news_content).getVisibility() == View.VISIBLE && news.findViewById(R.id.news_detail_pop).getVisibility() == View.VISIBLE);
        assertEquals("城市地铁三号线今日开通", text(news, R.id.news_detail_title));
        assertEquals("本台记者", text(news, R.id.news_detail_from));
        // The shown time keeps hours and minutes and drops the seconds of the item's timestamp.
        assertEquals("发布时间：2026-12-01 08:30", text(news, R.id.news_detail_date));
        WebView body = news.findViewById(R.id.news_detail_webview);
        // The body reaches the WebView through loadDataWithBaseURL, so the shadow's last such call
        // holds the HTML.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("三号线全长"));

        // The server has no item 999, so this screen ends in the failure state.
        NewsDetail missing = Robolectric.buildActivity(NewsDetail.class, item(NewsDetail.class, 999)).setup().get();
        await(() -> missing.findViewById(R.id.news_detail_pop).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.findViewById(R.id.news_content).getVisibility());
    }

    @Test
    public void videoDetailShowsItemAndPlaysItsVideo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active connected Wi-Fi network is set before VideoDetail opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoDetail video = Robolectric.buildActivity(VideoDetail.class, item(VideoDetail.class, 102)).setup().get();
        await(() -> video.findViewById(R.id.video_content).getVisibility() == View.VISIBLE);
        assertEquals("江边晨练的人们", text(video, R.id.video_detail_title));
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoImage).getVisibility());

        video.findViewById(R.id.btn_play).performClick();
        // The play button starts VideoVod. Building that activity from the same intent shows which
        // URI it hands to its video view.
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoVod.class.getName(), play.getComponent().getClassName());
        VideoVod vod = Robolectric.buildActivity(VideoVod.class, play).setup().get();
        CustomVideoView view = vod.findViewById(R.id.videoView);
        assertEquals("http://media.news-portal.example/video/102.mp4", shadowOf(view).getVideoURIString());
    }

    @Test
    public void specialListsItsIssuesRefreshReloadsAndATapOpensTheIssue() throws Exception {
        SpeciaDetail special = Robolectric.buildActivity(SpeciaDetail.class, item(SpeciaDetail.class, 103)).setup().get();
        ListView list = special.findViewById(R.id.specia_list);
        // Three rows mark the first load as finished before refresh is pressed.
        await(() -> list.getAdapter().getCount() == 3);
        Thread.sleep(350); // xUtils drops a second click within 300 ms
        special.findViewById(R.id.specia_refresh).performClick();
        // The old list also has three rows, so this pause gives the refresh time to start before
        // the count is polled again.
        Thread.sleep(500);
        await(() -> list.getAdapter().getCount() == 3);
        // Each row shows an issue's title and its time on two lines.
        assertEquals("供暖今日正式开始\n2026-11-15 09:00:00", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        list.performItemClick(null, 0, 0);
        // The tap's intent opens NewsDetail, and its loaded title must match the tapped row.
        NewsDetail item = Robolectric.buildActivity(NewsDetail.class, shadowOf(special).getNextStartedActivity()).setup().get();
        await(() -> "供暖今日正式开始".equals(text(item, R.id.news_detail_title)));
    }

    @Test
    public void pictureGroupPagesThroughPicturesWithCaptions() throws Exception {
        PictureGroupDetail group = Robolectric.buildActivity(PictureGroupDetail.class, item(PictureGroupDetail.class, 104)).setup().get();
        ViewPager pager = group.findViewById(R.id.picture_group_detail_viewpager);
        await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("初雪", text(group, R.id.picture_group_detail_title));
        assertEquals("老城的屋顶", text(group, R.id.pic_group_detail_desc));
        // The caption changes with the page right away, with no await.
        pager.setCurrentItem(1);
        assertEquals("公园里的孩子", text(group, R.id.pic_group_detail_desc));
    }
}
