// Stand-in for playlistcore 1.x (not served here): told of the playlist's item and state.
package com.devbrackets.android.playlistcore.listener;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

public interface PlaylistListener<I> {
    boolean onItemChanged(I currentItem, boolean hasNext, boolean hasPrevious);

    boolean onPlaybackStateChanged(PlaylistServiceCore.PlaybackState playbackState);
}
