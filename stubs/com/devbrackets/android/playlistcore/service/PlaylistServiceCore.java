// Stand-in for playlistcore 1.x (not served here): the playback states.
package com.devbrackets.android.playlistcore.service;

public class PlaylistServiceCore {

    public enum PlaybackState {
        RETRIEVING, PREPARING, PLAYING, PAUSED, SEEKING, STOPPED, ERROR
    }
}
