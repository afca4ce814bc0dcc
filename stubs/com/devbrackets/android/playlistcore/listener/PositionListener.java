// Stand-in for playlistcore 1.x (not served here): told of each item the playlist moves to.
package com.devbrackets.android.playlistcore.listener;

public interface PositionListener<I> {
    void onPositionChanged(int index, I item);
}
