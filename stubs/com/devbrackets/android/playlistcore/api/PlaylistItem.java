// Stand-in for playlistcore 1.x (not served here): what the playlist plays.
package com.devbrackets.android.playlistcore.api;

public interface PlaylistItem {
    String getTitle();

    /** The address of the item's stream. */
    String getMediaUrl();
}
