/*
 * Tests the two report editors: ReporterReport for a logged-in reporter, and
 * CommUserReportActivity for a reader reporting on a target id. Each test fills the RichEditor,
 * may attach pictures or audio, presses send, and reads what the StandInServer recorded in posts,
 * a map from name to a list of field maps, one per post. setUp clears that map and sets an active
 * Wi-Fi network. Clicks are spaced by sleeps because a repeat within 300 ms is dropped. Each send
 * flow ends with leaveAsksFirst.
 */
package cn.melrenia.qjm.ui;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.ui.commreport.CommUserReportActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Clearing lets each test count and index only the posts it made itself.
        server.posts.clear();
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Assumes a SweetAlertDialog is already showing; with no dialog at all, getTitleText on the
     * null result throws.
     */
    private static String dialogTitle() {
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText();
    }

    @Test
    public void reporterPostUploadsPicturesAndSendsContent() throws Exception {
        UserInfo user = new UserInfo();
        user.setUid(1);
        // The reporter role is what lets ReporterReport stay open; the anonymous test below shows
        // the redirect instead.
        user.setRoleId(AppContext.ROLE_REPORTER);
        user.setAccount("reporter");
        user.setPassword("123456");
        AppContext.getInstance().saveLoginInfo(user);
        StandIn.picture("DCIM/Camera", "big.jpg", 1500);

        ReporterReport activity = Robolectric.buildActivity(ReporterReport.class).setup().get();
        RichEditor editor = activity.findViewById(R.id.news_content);
        ((EditText) activity.findViewById(R.id.news_title)).setText("现场");
        activity.findViewById(R.id.btn_select_images).performClick();
        // Picks one picture for the editor; the await below waits until an img tag has been
        // inserted.
        StandIn.pickPictures(activity, 1);
        await(() -> editor.getHtml() != null && editor.getHtml().contains("<img"));
        File voice = new File(Environment.getExternalStorageDirectory(), "Recordings/voice.amr");
        voice.getParentFile().mkdirs();
        // Gives the voice file a small AMR header so it exists with content when it is attached.
        Files.write(voice.toPath(), "#!AMR\n".getBytes());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Thread.sleep(350); // xUtils drops an event click within 300 ms of the last one
        activity.findViewById(R.id.btn_select_audio).performClick();
        // Hands the result back to the activity request the audio button started, so the editor
        // can insert its audio tag.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/1"))); // the recorder's media store row
        await(() -> editor.getHtml().contains("<audio"));

        Thread.sleep(350);
        activity.findViewById(R.id.btn_send).performClick();
        await(() -> server.posts.containsKey("contribute"));
        Map<String, String> post = server.posts.get("contribute").get(0);
        assertEquals("现场", post.get("title"));
        // Before sending, pictures are uploaded and their src values replaced. The content holds a
        // server address and no src starting with a slash, that is, no local path.
        assertTrue(post.get("content"), post.get("content").contains("http://127.0.0.1:"));
        assertFalse(post.get("content").contains("src=\"/"));
        Matcher uploaded = Pattern.compile("src=\"(http://127.0.0.1:[^\"]+)\"").matcher(post.get("content"));
        assertTrue(uploaded.find());
        // Fetches the first uploaded image back from the server to check its size.
        try (InputStream picture = new URL(uploaded.group(1)).openStream()) {
            assertTrue(BitmapFactory.decodeStream(picture).getWidth() > 150); // the picture, not its preview
        }
        // (?s) lets .* span line breaks, so the audio tag with the uploaded voice.amr address is
        // found anywhere in the HTML.
        assertTrue(post.get("content"), post.get("content").matches("(?s).*<audio[^>]* src=\"http://127.0.0.1:[^\"]*voice.amr\".*"));
        await(() -> "发送成功".equals(dialogTitle()));
        leaveAsksFirst(activity);
    }

    /** The back key asks before a screen with a draft closes. */
    private static void leaveAsksFirst(Activity activity) {
        // Back is sent as a down and up pair. The main looper is then idled so the confirm dialog
        // is shown before the checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("提示", dialogTitle());
    }

    @Test
    public void reporterScreenSendsAnonymousUserToLogin() {
        AppContext.getInstance().clearLoginInfo();
        ReporterReport activity = Robolectric.buildActivity(ReporterReport.class).setup().get();
        // With no login the screen finishes at once and starts UserLogin.
        assertTrue(activity.isFinishing());
        assertEquals(UserLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void readerReportIsPostedAndEmptyContentRefused() throws Exception {
        CommUserReportActivity activity = Robolectric.buildActivity(CommUserReportActivity.class,
                new Intent().putExtra("targetid", 7)).setup().get();
        RichEditor editor = activity.findViewById(R.id.news_content);
        // Empty HTML is refused with a dialog before anything is posted.
        editor.setHtml("");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("缺少内容", dialogTitle());

        editor.setHtml("<p>路面塌陷</p>");
        Thread.sleep(350); // xUtils drops a second click of the same handler within 300 ms
        activity.findViewById(R.id.btn_send).performClick();
        await(() -> server.posts.containsKey("userpost"));
        List<Map<String, String>> posts = server.posts.get("userpost");
        // Posted fields are strings, so the int extra 7 reads back as "7".
        assertEquals("7", posts.get(0).get("targetid"));
        assertTrue(posts.get(0).get("content").contains("路面塌陷"));
        await(() -> "发送成功".equals(dialogTitle()));

        StandIn.picture("DCIM/Camera", "road.jpg", 40);
        Thread.sleep(350);
        activity.findViewById(R.id.btn_select_images).performClick();
        StandIn.pickPictures(activity, 1);
        await(() -> editor.getHtml().contains("<img"));
        Thread.sleep(350);
        activity.findViewById(R.id.btn_send).performClick();
        // The list fetched earlier is polled, so it must be the one the server adds to; its size
        // counts the sends.
        await(() -> posts.size() == 2 && "发送成功".equals(dialogTitle()));
        // The attached picture went up as well, so its src now points at the server.
        assertTrue(posts.get(1).get("content").contains("http://127.0.0.1:"));
        editor.setHtml("<p>已修复</p>"); // the next report has no picture
        Thread.sleep(350);
        activity.findViewById(R.id.btn_send).performClick();
        // A third report with text only still posts and succeeds.
        await(() -> posts.size() == 3 && "发送成功".equals(dialogTitle()));
        leaveAsksFirst(activity);
    }
}
