/*
 * Adapts Android's MediaPlayer to the playlist library's player API. play resets the player and
 * prepares the given URL asynchronously. The listeners installed in setListener start playback
 * once it is prepared and pass on completion and errors. setListener must therefore be called
 * before play.
 */
package cn.melrenia.qjm.ui.media.player;

import android.media.MediaPlayer;

import com.devbrackets.android.playlistcore.api.MediaPlayerApi;

/**
 * The playlist's audio player, over Android's MediaPlayer.
 */
public class PlaylistMediaPlayer implements MediaPlayerApi {
    private final MediaPlayer player;
    private Listener listener;

    public PlaylistMediaPlayer(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void setListener(final Listener listener) {
        this.listener = listener;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation ends, before the listener hears of it.
                mp.start();
                listener.onPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError();
                // Returning true marks the error as handled, so MediaPlayer does not also report
                // completion.
                return true;
            }
        });
    }

    @Override
    public void play(String url) {
        try {
            // reset returns the player to idle from any state, so play works on a new URL whether
            // or not one is already loaded.
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad URL or an illegal state is reported to the listener as an error instead of
            // being thrown.
            listener.onError();
        }
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        player.start();
    }

    @Override
    public void seekTo(long milliseconds) {
        // Narrowed to int milliseconds, as MediaPlayer takes them.
        player.seekTo((int) milliseconds);
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void release() {
        player.release();
    }
}
