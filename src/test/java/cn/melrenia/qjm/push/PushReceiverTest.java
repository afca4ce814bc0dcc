/*
 * Tests that both push receivers, the PushMessageReceiver one and the XGPushBaseReceiver one, turn
 * a clicked notification's custom_content JSON into the same activity start. click builds the
 * intent each receiver kind expects, calls onReceive directly, and returns the next activity the
 * application started, or null. In the JSON, the type field picks a detail screen. A url field
 * instead opens an in-app screen, the browser, or nothing. A last test checks that a bind message
 * saves its state in preferences.
 */
package cn.melrenia.qjm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.push.xg.XgMyPushMessageReceiver;
import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.ui.NewsDetail;
import cn.melrenia.qjm.ui.PictureGroupDetail;
import cn.melrenia.qjm.ui.SpeciaDetail;
import cn.melrenia.qjm.ui.VideoDetail;
import cn.melrenia.qjm.ui.VideoVod;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the PushMessageReceiver intent carries a title extra, and both kinds put the JSON under
     * custom_content. getNextStartedActivity removes the intent it returns, so each call sees only
     * the start made by its own onReceive.
     */
    private Intent click(BroadcastReceiver receiver, String customContent) {
        Intent intent = receiver instanceof PushMessageReceiver
                ? new Intent(PushMessageReceiver.ACTION_CLICK).putExtra("title", "t").putExtra("custom_content", customContent)
                : new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("custom_content", customContent);
        receiver.onReceive(app, intent);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds item JSON with id 101 and catalog 1. The news checks read these back as the news_id
     * and catalog extras.
     */
    private static String item(int type) {
        return "{\"id\":101,\"catalog\":1,\"type\":" + type + ",\"updatetime\":\"2026-12-01 08:30:00\"}";
    }

    @Test
    public void bothReceiversOpenTheScreenTheTypeNames() {
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{new MyPushMessageReceiver(), new XgMyPushMessageReceiver()}) {
            // Type 0 opens NewsDetail with the item's fields as extras and ex set true. Types 1,
            // 2, 3 and 4 are checked below by screen only.
            Intent news = click(receiver, item(0));
            assertEquals(NewsDetail.class.getName(), news.getComponent().getClassName());
            assertEquals(101, news.getIntExtra("news_id", 0));
            assertEquals(1, news.getIntExtra("catalog", 0));
            assertEquals("2026-12-01 08:30:00", news.getStringExtra("updatedate"));
            assertTrue(news.getBooleanExtra("ex", false));
            assertEquals(NewsDetail.class.getName(), click(receiver, item(4)).getComponent().getClassName());
            assertEquals(PictureGroupDetail.class.getName(), click(receiver, item(1)).getComponent().getClassName());
            assertEquals(SpeciaDetail.class.getName(), click(receiver, item(2)).getComponent().getClassName());
            assertEquals(VideoDetail.class.getName(), click(receiver, item(3)).getComponent().getClassName());
            assertEquals(Main.class.getName(), click(receiver, item(5)).getComponent().getClassName()); // live, with no address
            // Empty content is not an item either, so it also falls back to Main.
            assertEquals(Main.class.getName(), click(receiver, "").getComponent().getClassName());
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before each test because the url test loads a news item from it.
        StandIn.server();
    }

    @Test
    public void urlsOpenTheirDeepLinkWithItsNumbersOrTheBrowserOrNothing() throws Exception {
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{new MyPushMessageReceiver(), new XgMyPushMessageReceiver()}) {
            // The activity parameter names the screen relative to the package. news_id 106 is what
            // lets the built NewsDetail load its title.
            Intent link = click(receiver, "{\"url\":\"http://www.news-portal.example/app?activity=.ui.NewsDetail&news_id=106&catalog=1\",\"id\":0,\"catalog\":0,\"updatetime\":\"x\"}");
            assertEquals(NewsDetail.class.getName(), link.getComponent().getClassName());
            NewsDetail news = Robolectric.buildActivity(NewsDetail.class, link).setup().get();
            StandIn.await(() -> "图书馆延长开放时间".equals(((TextView) news.findViewById(R.id.news_detail_title)).getText().toString()));
            // The link gives no video address, so VideoVod shows its error toast and finishes.
            Intent noVideo = click(receiver, "{\"url\":\"http://www.news-portal.example/app?activity=.ui.VideoVod\",\"id\":0,\"catalog\":0,\"updatetime\":\"x\"}");
            VideoVod vod = Robolectric.buildActivity(VideoVod.class, noVideo).setup().get();
            assertEquals("系统错误，无效的打开地址", ShadowToast.getTextOfLatestToast());
            assertTrue(vod.isFinishing());
            // openbrowser=1 turns the link into an ACTION_VIEW intent instead of an in-app screen.
            Intent browser = click(receiver, "{\"url\":\"http://www.news-portal.example/page?openbrowser=1\",\"id\":0,\"catalog\":0,\"updatetime\":\"x\"}");
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // A relative url is completed against the site root, so the view intent carries the
            // full address.
            Intent relative = click(receiver, "{\"url\":\"page?openbrowser=1\",\"id\":0,\"catalog\":0,\"updatetime\":\"x\"}");
            assertEquals("http://www.news-portal.example/page?openbrowser=1", relative.getDataString());
            // A mailto link starts no activity, so click returns null.
            assertNull(click(receiver, "{\"url\":\"mailto:desk@news-portal.example\",\"id\":0,\"catalog\":0,\"updatetime\":\"x\"}"));
        }
    }

    @Test
    public void baiduBindSavesChannelAndBindState() {
        // method_bind with error_code 0 is a successful bind. It sets "bound" in the "push"
        // preferences and stores channel_id under push.channel in the "qjm" preferences.
        new MyPushMessageReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", "method_bind")
                .putExtra("error_code", 0).putExtra("channel_id", "ch-42"));
        assertTrue(app.getSharedPreferences("push", Context.MODE_PRIVATE).getBoolean("bound", false));
        assertEquals("ch-42", app.getSharedPreferences("qjm", Context.MODE_PRIVATE).getString("push.channel", null));
    }
}
