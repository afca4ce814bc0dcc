/*
 * Tests DownloadService, which fetches the update named by its download_url extra and shows a
 * notification while it works. download creates the service, binds it, calls startUpdate on the
 * LocalBinder, and checks that exactly one notification exists. A successful download ends in an
 * installer intent for the saved APK, with the notification removed. A failed one shows a toast
 * and keeps its notification, which is no longer ongoing.
 */
package cn.melrenia.qjm.service;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.melrenia.qjm.StandIn;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void download(String name) {
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("download_url", "http://update.news-portal.example/download/" + name).putExtra("title", "全景媒 2.0");
        // The service is only created, not started, and the download is begun through the binder's
        // startUpdate.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        ((DownloadService.LocalBinder) service.onBind(intent)).startUpdate();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void downloadsWithNotificationThenStartsTheInstaller() throws Exception {
        download("qjm-2.0.apk");
        // Peeking waits without taking the intent, so the next line can still read it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file must carry the requested name and more than 1000 bytes, showing the body was
        // written and not just created.
        assertTrue(apk.getName().equals("qjm-2.0.apk") && apk.length() > 1000);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void failedDownloadShowsItsFailure() throws Exception {
        download("missing.apk");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新下载失败"));
        // Polls until the failure notification drops FLAG_ONGOING_EVENT, which leaves it
        // dismissible rather than removed.
        await(() -> (shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size()); // the failure stays to be read
    }
}
