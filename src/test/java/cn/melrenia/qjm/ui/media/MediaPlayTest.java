/*
 * Plays radio, TV station and on-demand media through the play screens, PlayService and the JZ
 * video player under Robolectric. setUp registers every media url the tests reach with
 * ShadowMediaPlayer, so preparing them succeeds. runService() feeds each service start the screens
 * queued into one PlayService controller, and surface() supplies the texture the JZ view waits for
 * and drives its MediaPlayer until the view is playing. Tests check the playback state of
 * AppContext's playlist manager, the reopen intent of the foreground notification, the url and
 * title of the video view, and the toast shown when detail data cannot be fetched.
 */
package cn.melrenia.qjm.ui.media;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.ui.media.customPlayer.MyJcVideoPlayerStandard;
import cn.melrenia.qjm.ui.media.service.PlayService;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayTest {
    /**
     * The application whose queued service starts runService() drains.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the first command and then reused, so every later command in the same test
     * reaches the same service instance.
     */
    private ServiceController<PlayService> service;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        for (String url : new String[]{"http://live.news-portal.example/fm21/0700.mp3", "http://live.news-portal.example/fm21/0900.mp3",
                "http://live.news-portal.example/tv11/1200.m3u8", "http://live.news-portal.example/tv11/1900.m3u8", "http://media.news-portal.example/vod/501.mp4"}) {
            // Each url gets a duration of 60000 ms and a preparation delay of 10 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
        }
    }

    /** Runs the commands the screens sent to the play service, as Android would. */
    private PlayService runService() {
        // Drains the whole queue, delivering each command with flags 0 and start id 1; with an
        // empty queue the loop does nothing.
        for (Intent command = shadowOf(app).getNextStartedService(); command != null; command = shadowOf(app).getNextStartedService()) {
            if (service == null) {
                service = Robolectric.buildService(PlayService.class, command).create();
            }
            service.withIntent(command).startCommand(0, 1);
        }
        // Fifty milliseconds of main-looper time let the work the service posted run before the
        // service is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return service.get();
    }

    /** Gives JZ's view the surface a device's window gives it; its player prepares, starts and renders, as a device's does. */
    private static void surface(MyJcVideoPlayerStandard view) throws Exception {
        // A 100 by 100 texture is handed to the JZ media manager, as a window would once the view
        // is shown.
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        JZMediaSystem system = (JZMediaSystem) JZMediaManager.instance().jzMediaInterface;
        await(() -> { // the player's thread prepares on the clock, which goes on meanwhile
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return system.mediaPlayer != null && system.mediaPlayer.isPlaying();
        });
        // Rendering-start info is what moves the view into its playing state, which is awaited
        // next.
        shadowOf(system.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        await(() -> view.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
    }

    private static Intent station(Class<? extends Activity> screen, int cid, int isVideo, String channel) {
        // The radio tests pass 0 for isvideo and the TV test passes 1; the programme name is empty
        // and the live url is the same for every screen.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cid", cid).putExtra("isvideo", isVideo)
                .putExtra("channelname", channel).putExtra("programname", "").putExtra("liveurl", "http://live.news-portal.example/x");
    }

    @Test
    public void radioPlaysItsStationTogglesAndClosesWhenStopped() throws Exception {
        AudioStationPlay_JcPlayerActivity radio = Robolectric.buildActivity(AudioStationPlay_JcPlayerActivity.class,
                station(AudioStationPlay_JcPlayerActivity.class, 21, 0, "新闻广播")).setup().get();
        // Waiting for the current programme's name shows the schedule has loaded before the
        // service commands are run.
        await(() -> "早间新闻".equals(((TextView) radio.findViewById(R.id.curr_program)).getText().toString()));
        assertEquals("新闻广播", ((TextView) radio.findViewById(R.id.channel_name)).getText().toString());
        PlayService player = runService();
        assertEquals(PlaylistServiceCore.PlaybackState.PLAYING, cn.melrenia.qjm.AppContext.getPlaylistManager().getCurrentPlaybackState());

        // The foreground notification's content intent must reopen the radio screen with the same
        // cid, channel and programme.
        Notification notification = shadowOf(player).getLastForegroundNotification();
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AudioStationPlay_JcPlayerActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(21, reopen.getIntExtra("cid", 0));
        assertEquals("新闻广播", reopen.getStringExtra("channelname"));
        assertEquals("早间新闻", reopen.getStringExtra("programname"));

        ImageButton playPause = radio.findViewById(R.id.btn_play_pause);
        // A play/pause click and a service run leave the playlist paused, and the button now shows
        // the play drawable.
        playPause.performClick();
        runService();
        assertEquals(PlaylistServiceCore.PlaybackState.PAUSED, cn.melrenia.qjm.AppContext.getPlaylistManager().getCurrentPlaybackState());
        assertEquals(R.drawable.btn_player_play_selector, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Stopping the playlist finishes the radio screen once the service has run; the service
        // built in runService() is then destroyed.
        cn.melrenia.qjm.AppContext.getPlaylistManager().invokeStop();
        runService();
        assertTrue(radio.isFinishing());
        service.destroy();
    }

    @Test
    public void tvStationPlaysTheSelectedProgrammeATappedRowAndAgainWhenRecreated() throws Exception {
        ActivityController<VideoStationPlay_JcPlayerActivity> controller = Robolectric.buildActivity(VideoStationPlay_JcPlayerActivity.class,
                station(VideoStationPlay_JcPlayerActivity.class, 11, 1, "综合频道")).setup();
        MyJcVideoPlayerStandard view = controller.get().findViewById(R.id.video_view);
        // The screen queues its service start asynchronously, so it is awaited before running it.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        runService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the screen presses start
        // The first url played is that of the 1200 programme.
        assertEquals("http://live.news-portal.example/tv11/1200.m3u8", view.getCurrentUrl());
        surface(view);

        // Tapping row 2 switches to the 1900 programme; its title is the programme name, a dash,
        // then the channel, and this view stays the current JZ view.
        StandIn.row(controller.get().findViewById(R.id.lvList), 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService();
        assertEquals("http://live.news-portal.example/tv11/1900.m3u8", view.getCurrentUrl());
        assertEquals("晚间新闻 - 综合频道", view.titleTextView.getText().toString());
        assertSame(view, JZVideoPlayerManager.getCurrentJzvd());
        surface(view);

        // After recreation the new screen starts again at the 1200 programme, not at the one
        // tapped before.
        controller.recreate();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        runService();
        MyJcVideoPlayerStandard again = controller.get().findViewById(R.id.video_view);
        assertEquals("http://live.news-portal.example/tv11/1200.m3u8", again.getCurrentUrl());
        // The screen is finished before its controller is paused, stopped and destroyed.
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    @Test
    public void radioReopenedFromItsNotificationShowsTheProgrammeItPlayed() throws Exception {
        AudioStationPlay_JcPlayerActivity radio = Robolectric.buildActivity(AudioStationPlay_JcPlayerActivity.class,
                station(AudioStationPlay_JcPlayerActivity.class, 21, 0, "新闻广播")).setup().get();
        await(() -> "早间新闻".equals(((TextView) radio.findViewById(R.id.curr_program)).getText().toString()));
        runService();
        // After the second row is tapped, the notification carries pid 2102, and a screen rebuilt
        // from that intent shows that programme.
        StandIn.row(radio.findViewById(R.id.lvList), 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopen = shadowOf(shadowOf(runService()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(2102, reopen.getIntExtra("pid", 0));
        AudioStationPlay_JcPlayerActivity again = Robolectric.buildActivity(AudioStationPlay_JcPlayerActivity.class, reopen).setup().get();
        await(() -> "音乐时间".equals(((TextView) again.findViewById(R.id.curr_program)).getText().toString()));
    }

    @Test
    public void onDemandDetailShowsAndStartsTheItemOrToastsAFailure() throws Exception {
        // The same intent, for id 501, is used again for the request that cannot reach a server.
        Intent intent = new Intent(app, MediaVodDetailPlayActivity.class).putExtra("id", 501).putExtra("isvideo", 1);
        ActivityController<MediaVodDetailPlayActivity> first = Robolectric.buildActivity(MediaVodDetailPlayActivity.class, intent).setup();
        MediaVodDetailPlayActivity vod = first.get();
        await(() -> "纪录片组".equals(((TextView) vod.findViewById(R.id.author)).getText().toString()));
        // The detail's view count, description, two list rows, one related row and media url are
        // all checked once the author text has shown.
        assertEquals("1208", ((TextView) vod.findViewById(R.id.viewcount)).getText().toString());
        assertEquals("老城区的变迁。", ((TextView) vod.findViewById(R.id.desc)).getText().toString().trim());
        assertEquals(2, ((RecyclerView) vod.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) vod.findViewById(R.id.author_relation_list)).getAdapter().getItemCount());
        assertEquals("http://media.news-portal.example/vod/501.mp4", ((MyJcVideoPlayerStandard) vod.findViewById(R.id.video_view)).getCurrentUrl());

        // The related row opens the detail of id 502.
        StandIn.row(vod.findViewById(R.id.author_relation_list), 0).performClick();
        Intent next = shadowOf(vod).getNextStartedActivity();
        assertEquals(502, next.getIntExtra("id", 0));
        // The first screen is given a surface, then paused, the second screen built and the first
        // stopped, the order in which a device moves from one screen to the next.
        surface(vod.findViewById(R.id.video_view));
        first.pause();
        Robolectric.buildActivity(MediaVodDetailPlayActivity.class, next).setup(); // no detail of 502 in the data
        first.stop();
        await(() -> "无法获取数据，请重试".equals(ShadowToast.getTextOfLatestToast()));

        // Toasts are cleared so the wait below can only pass on a new toast.
        ShadowToast.reset();
        System.setProperty(HttpClient.SERVER_SETTING, "127.0.0.1:9"); // nothing answers there
        Robolectric.buildActivity(MediaVodDetailPlayActivity.class, intent).setup();
        await(() -> "无法获取数据，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
