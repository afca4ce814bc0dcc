/*
 * Drives the login screen under Robolectric: each test types an account and password through
 * login(), clicks the login button, then checks the screen started next, the latest toast, or the
 * login user held by AppContext. The login answer arrives asynchronously, so tests that reach the
 * network wait with await until the screen finishes or a toast shows. The empty-field test and the
 * no-network test assert at once, because the screen refuses those inputs before any request is
 * sent.
 */
package cn.melrenia.qjm.ui;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.util.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    /**
     * Reassigned whenever a test builds a second login screen, so that login() types into and
     * clicks the current one.
     */
    private UserLogin activity;
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        activity = Robolectric.buildActivity(UserLogin.class).setup().get();
        app = AppContext.getInstance();
    }

    /**
     * Sets both fields before the click so the click reads this call's values; empty strings are
     * passed through as they are, which is how the empty-field checks are reached.
     */
    private void login(String account, String password) throws InterruptedException {
        Thread.sleep(350); // xUtils drops a second click of the same handler within 300 ms
        ((EditText) activity.findViewById(R.id.user_login_name)).setText(account);
        ((EditText) activity.findViewById(R.id.user_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void reporterOpensReporterReportAndReaderCloses() throws Exception {
        login("reporter", "123456");
        // The screen finishes only after it has handled the login answer, so once this wait
        // returns the stored login user can be read.
        await(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReporterReport.class.getName(), next.getComponent().getClassName());
        assertEquals(1, app.getLoginUser().getUid());
        assertEquals("123456", app.getLoginUser().getPassword());

        // The first screen is finishing, so a fresh one is built, and the next line points login()
        // at it.
        UserLogin second = Robolectric.buildActivity(UserLogin.class).setup().get();
        activity = second;
        login("reader", "654321");
        await(() -> second.isFinishing());
        // A null next activity shows that a reader login closes the screen without opening the
        // reporter page.
        assertNull(shadowOf(second).getNextStartedActivity());
        assertEquals(2, app.getLoginUser().getUid());
        assertFalse(app.isReporter(app.getLoginUser()));
    }

    @Test
    public void emptyFieldsAreRefusedInOrder() throws Exception {
        // With both fields empty only the account prompt is shown, so the account is checked
        // before the password; the second call fills the account to reach the password prompt.
        login("", "");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        login("reader", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndClearsSavedLogin() throws Exception {
        login("reader", "654321");
        // The first login must complete so that a saved login exists for the failed one to clear.
        await(app::isLogin);
        activity = Robolectric.buildActivity(UserLogin.class).setup().get();
        login("reader", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败：账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isLogin());
    }

    @Test
    public void noNetworkGivesNetworkToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen refuses before sending anything, so the toast is read
        // without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        login("reader", "654321");
        assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        // Checks only that DeviceUtil.encrypt turns the password into 32 lowercase hex characters;
        // it does not depend on the network state set above.
        assertTrue(DeviceUtil.encrypt("654321").matches("[0-9a-f]{32}"));
    }
}
