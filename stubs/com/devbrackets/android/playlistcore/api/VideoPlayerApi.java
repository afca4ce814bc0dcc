// Stand-in for playlistcore 1.x (not served here): a player with a screen, registered on the
// playlist manager; the service plays video items through it.
package com.devbrackets.android.playlistcore.api;

public interface VideoPlayerApi extends MediaPlayerApi {
}
