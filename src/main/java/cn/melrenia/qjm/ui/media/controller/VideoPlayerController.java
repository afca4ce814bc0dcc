package cn.melrenia.qjm.ui.media.controller;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import cn.melrenia.qjm.ui.media.customPlayer.MyJcVideoPlayerStandard;

import com.devbrackets.android.playlistcore.api.VideoPlayerApi;

/**
 * Plays the playlist's video items in the station's player view, under {@link #title}.
 */
public class VideoPlayerController implements VideoPlayerApi {
    private final MyJcVideoPlayerStandard videoView;
    /**
     * Read at each play, so a new title applies to the next video.
     */
    public String title;
    private Listener listener;

    public VideoPlayerController(MyJcVideoPlayerStandard videoView, String title) {
        this.videoView = videoView;
        this.title = title;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void play(String url) {
        // Set up on a view that plays, JZ would move the old programme to its small window and
        // leave the new one unstarted: the old one is released, and the new one started.
        boolean wasOn = videoView.currentState > JZVideoPlayer.CURRENT_STATE_NORMAL;
        JZVideoPlayer.releaseAllVideos();
        videoView.setUp(url, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, title);
        if (wasOn) {
            videoView.startVideo();
        }
        // onPrepared is reported right after setup, whether the video started or not.
        listener.onPrepared();
    }

    @Override
    public boolean isPlaying() {
        return videoView.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
    }

    @Override
    public void pause() {
        // These act on JZ's current player, not only on this view.
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void resume() {
        JZVideoPlayer.goOnPlayOnResume();
    }

    @Override
    public void seekTo(long milliseconds) {
        // No seek happens here; the position is stored on the view.
        videoView.seekToInAdvance = milliseconds;
    }

    @Override
    public void stop() {
        // Releases every JZ video, not only this one.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void release() {
    }
}
