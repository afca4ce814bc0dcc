// Stand-in for playlistcore 1.x (not served here): the playlist, its current item and state,
// its listeners, and the commands it sends to its playlist service.
package com.devbrackets.android.playlistcore.manager;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.devbrackets.android.playlistcore.api.PlaylistItem;
import com.devbrackets.android.playlistcore.api.VideoPlayerApi;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.PositionListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlaylistManager<I extends PlaylistItem> {
    public static final String ACTION_PLAY = "playlistcore.play";
    public static final String ACTION_PLAY_PAUSE = "playlistcore.play_pause";
    public static final String ACTION_STOP = "playlistcore.stop";
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;

    private final List<I> items = new ArrayList<>();
    private final List<PlaylistListener<I>> listeners = new ArrayList<>();
    private final List<PositionListener<I>> positionListeners = new ArrayList<>();
    private int currentPosition;
    private int allowedType = AUDIO;
    private PlaylistServiceCore.PlaybackState state = PlaylistServiceCore.PlaybackState.STOPPED;
    private VideoPlayerApi videoPlayer;

    protected abstract Application getApplication();

    protected abstract Class<? extends Service> getMediaServiceClass();

    public void setParameters(List<I> list, int position) {
        items.clear();
        items.addAll(list);
        currentPosition = position;
    }

    public I getCurrentItem() {
        return currentPosition >= 0 && currentPosition < items.size() ? items.get(currentPosition) : null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public PlaylistItemChange<I> getCurrentItemChange() {
        I item = getCurrentItem();
        return item == null ? null : new PlaylistItemChange<>(item, currentPosition < items.size() - 1, currentPosition > 0);
    }

    public PlaylistServiceCore.PlaybackState getCurrentPlaybackState() {
        return state;
    }

    /** Whether the items play as AUDIO or as VIDEO on the registered video player. */
    public void setAllowedMediaType(int type) {
        allowedType = type;
    }

    public int getAllowedMediaType() {
        return allowedType;
    }

    public VideoPlayerApi getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(VideoPlayerApi player) {
        videoPlayer = player;
    }

    public void registerPlaylistListener(PlaylistListener<I> listener) {
        listeners.add(listener);
    }

    public void unRegisterPlaylistListener(PlaylistListener<I> listener) {
        listeners.remove(listener);
    }

    public void registerPositionListener(PositionListener<I> listener) {
        positionListeners.add(listener);
    }

    /** Plays the item at that position, or only loads it when startPaused. */
    public void play(int position, boolean startPaused) {
        currentPosition = position;
        send(ACTION_PLAY, startPaused);
        PlaylistItemChange<I> change = getCurrentItemChange();
        for (PlaylistListener<I> listener : new ArrayList<>(listeners)) {
            listener.onItemChanged(change.getCurrentItem(), change.hasNext(), change.hasPrevious());
        }
        for (PositionListener<I> listener : new ArrayList<>(positionListeners)) {
            listener.onPositionChanged(position, change.getCurrentItem());
        }
    }

    public void invokePausePlay() {
        send(ACTION_PLAY_PAUSE, false);
    }

    public void invokeStop() {
        send(ACTION_STOP, false);
    }

    private void send(String action, boolean startPaused) {
        getApplication().startService(new Intent(getApplication(), getMediaServiceClass()).setAction(action).putExtra("paused", startPaused));
    }

    /** The service reports a new state; the listeners are told. */
    public void onPlaybackStateChanged(PlaylistServiceCore.PlaybackState newState) {
        state = newState;
        for (PlaylistListener<I> listener : new ArrayList<>(listeners)) {
            listener.onPlaybackStateChanged(newState);
        }
    }
}
