/*
 * Plays a live or replay video station from a playlist through a JZ video player view. The first
 * setupPlaylistManager call wraps the view in a VideoPlayerController, registers it with the
 * playlist manager and sets the global JZ options. When the playlist loads, the selected index
 * plays and the title becomes "program - channel". About 300 ms later, the start button is
 * clicked. Item changes update the controller title. When the screen finishes, playback stops, and
 * the controller is detached and cleared.
 */
package cn.melrenia.qjm.ui.media;

import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.jzvd.JZVideoPlayer;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.media.play.PlayItem;
import cn.melrenia.qjm.bean.media.play.PlayListResult;
import cn.melrenia.qjm.ui.media.base.MediaActivity;
import cn.melrenia.qjm.ui.media.controller.VideoPlayerController;
import cn.melrenia.qjm.ui.media.customPlayer.MyJcVideoPlayerStandard;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：视频直播或回看
 */
public class VideoStationPlay_JcPlayerActivity extends MediaActivity {
    @ViewInject(R.id.video_view)
    protected MyJcVideoPlayerStandard videoView;

    private VideoPlayerController playbackController;


    @Override
    protected void  onSelectIndex(int si){
        LogUtil.e("开播:"+ si);
        // The index plays directly through the playlist manager, not through the base class.
        playlistManager.play(si, false);
    }

    @Override
    protected void setupPlaylistManager() {
        super.setupPlaylistManager();
        // The controller is created once for each screen, so a recreated screen gets its own
        // for its own player view.
        if( playbackController == null) {
            playbackController = new VideoPlayerController(videoView,channelName);
            // Registering the controller routes the playlist's video output to this screen's
            // player view.
            playlistManager.setVideoPlayer(playbackController);
            JZVideoPlayer.FULLSCREEN_ORIENTATION = 0;
            JZVideoPlayer.NORMAL_ORIENTATION = 1;
            JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
            playlistManager.setAllowedMediaType(2);
        }

    }

    protected void connectService() {
        serviceConnector.connect();
    }

    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.video_station_main);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();

        if(isFinishing()) {
            // The stop is requested from the playlist, and the player is stopped before it is
            // detached. Clearing playbackController lets the next setupPlaylistManager build a
            // fresh one.
            playlistManager.invokeStop();
            playlistManager.getVideoPlayer().stop();
            playlistManager.setVideoPlayer((com.devbrackets.android.playlistcore.api.VideoPlayerApi) null);
            playbackController = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectService();
    }

    @Override
    public boolean onPlaylistLoaded(List<PlayItem> p, PlayListResult.OnPlayItemSelectedListener itemSelectedListener) {
        boolean t = super.onPlaylistLoaded(p, itemSelectedListener);

        if(t){
            // The title joins the program and channel names. For example, "News" and "One" give
            // "News - One".
            playbackController.title = programName+" - " +channelName;
            onSelectIndex(selectedIndex);

            // The click is delayed by 300 ms and posted, so the player view can take the new item
            // before playback is started from the UI.
            videoView.startButton.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            videoView.startButton.performClick();
                        }
                    }, 300);
        }

        return true;
    }


    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.PlaybackState playbackState) {

        // Playback states are not handled here, and false is returned for all of them.
        return false;
    }

    @Override
    public boolean onItemChanged(PlayItem p, boolean b1, boolean b2) {
        // The title is rebuilt from the new item, with the same " - channel" suffix used when the
        // playlist loads.
        playbackController.title = p.getTitle() + " - " + channelName;
        return false;
    }

}
