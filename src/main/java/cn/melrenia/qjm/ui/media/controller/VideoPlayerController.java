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
        videoView.setUp(url, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, title);
        listener.onPrepared();
    }

    @Override
    public boolean isPlaying() {
        return videoView.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
    }

    @Override
    public void pause() {
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void resume() {
        JZVideoPlayer.goOnPlayOnResume();
    }

    @Override
    public void seekTo(long milliseconds) {
        videoView.seekToInAdvance = milliseconds;
    }

    @Override
    public void stop() {
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void release() {
    }
}
