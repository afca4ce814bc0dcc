/*
 * Tests the head-photo clipping screen: each test opens ClipActivity on a picture file, presses
 * the clip action, then waits for the SweetAlertDialog that reports the upload. setUp starts the
 * StandInServer and writes the picture before each test. clip may save a login first, so the
 * password it is given decides the outcome: an accepted upload, a refused one, or no login at all.
 * The success test also checks that the screen finishes only after the dialog is confirmed.
 */
package cn.melrenia.qjm.clipheadphoto;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.bean.UserInfo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipActivityTest {
    private StandInServer server;
    private File picture;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        picture = StandIn.picture("DCIM/Camera", "me.jpg", 900);
    }

    /**
     * A null password saves no login, so any login already stored stays in place. A non-null one
     * is saved for uid 2 before the screen is built with the picture's path as its "path" extra.
     */
    private ClipActivity clip(String password) throws Exception {
        if (password != null) {
            UserInfo user = new UserInfo();
            user.setUid(2);
            user.setAccount("reader");
            user.setPassword(password);
            AppContext.getInstance().saveLoginInfo(user);
        }
        ClipActivity activity = Robolectric.buildActivity(ClipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClipActivity.class).putExtra("path", picture.getPath())).setup().get();
        activity.findViewById(R.id.id_action_clip).performClick();
        return activity;
    }

    /**
     * Returns null instead of throwing when no dialog exists yet or the latest one is another
     * kind, so await can poll it from the start.
     */
    private static String dialogTitle() {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog ? ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText() : null;
    }

    @Test
    public void clipsUploadsAndEndsWithOk() throws Exception {
        ClipActivity activity = clip("654321");
        await(() -> "发送成功".equals(dialogTitle()));
        assertFalse(activity.isFinishing()); // the user sees it first
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Pressing the dialog's confirm button is what finishes the screen with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // server.avatars is keyed by uid, and 2 is the uid that clip saved.
        assertTrue(server.avatars.get(2).contains("/files/avatar_2.jpg"));
    }

    @Test
    public void refusedUploadAndMissingLoginGiveTheirDialogs() throws Exception {
        clip("wrong");
        await(() -> "发送失败".equals(dialogTitle()));
        assertEquals("用户验证失败", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        // Clearing is needed because clip(null) leaves the earlier "wrong" login in place.
        AppContext.getInstance().clearLoginInfo();
        clip(null);
        await(() -> "未登录".equals(dialogTitle()));
    }
}
