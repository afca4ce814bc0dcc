// Stand-in for playlistcore 1.x (not served here): a player the playlist service drives.
package com.devbrackets.android.playlistcore.api;

public interface MediaPlayerApi {

    /** Told when the stream is ready, has ended, or failed. */
    interface Listener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    void setListener(Listener listener);

    /** Starts loading and then playing the stream. */
    void play(String url);

    boolean isPlaying();

    void pause();

    void resume();

    void seekTo(long milliseconds);

    void stop();

    void release();
}
