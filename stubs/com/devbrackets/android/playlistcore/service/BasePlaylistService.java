// Stand-in for playlistcore 1.x (not served here): the service that plays the manager's current
// item through a media player (or, for video, the manager's video player), reports each state to
// the manager, and shows the notification while it plays.
package com.devbrackets.android.playlistcore.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.devbrackets.android.playlistcore.api.MediaPlayerApi;
import com.devbrackets.android.playlistcore.api.PlaylistItem;
import com.devbrackets.android.playlistcore.listener.PositionListener;
import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;

public abstract class BasePlaylistService<I extends PlaylistItem, M extends BasePlaylistManager<I>> extends Service implements MediaPlayerApi.Listener {
    private static final String CHANNEL = "playlistcore";

    protected I currentPlaylistItem;
    /**
     * Never set in this stub, which requests no audio focus; the playlistcore service takes audio
     * focus, pauses when it loses focus and lowers the volume to getAudioDuckVolume.
     */
    protected boolean pausedForFocusLoss;
    private MediaPlayerApi player;

    protected abstract int getNotificationId();

    protected abstract int getNotificationIconRes();

    /**
     * Never called here, and neither is the secondary default image; the playlistcore service uses
     * them for its notification's remote views.
     */
    protected abstract int getRemoteViewIconRes();

    protected abstract Bitmap getLargeNotificationImage();

    protected abstract Bitmap getDefaultLargeNotificationImage();

    protected abstract Bitmap getDefaultLargeNotificationSecondaryImage();

    protected abstract Bitmap getLockScreenArtwork();

    protected abstract PendingIntent getNotificationClickPendingIntent();

    protected abstract M getPlaylistManager();

    protected abstract MediaPlayerApi createMediaPlayer();

    /** The volume kept while another app has the audio focus. */
    protected abstract float getAudioDuckVolume();

    /** The item now played has changed. */
    protected abstract void onMediaItemChanged(I item);

    /** Stopping: releases the player. */
    protected void onStopped() {
        relaxResources();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        super.onCreate();
        if (this instanceof PositionListener) {
            getPlaylistManager().registerPositionListener((PositionListener<I>) this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (BasePlaylistManager.ACTION_PLAY.equals(action)) {
            startItem(intent.getBooleanExtra("paused", false));
        } else if (BasePlaylistManager.ACTION_PLAY_PAUSE.equals(action) && player != null) {
            if (player.isPlaying()) {
                player.pause();
                setState(PlaylistServiceCore.PlaybackState.PAUSED);
            } else {
                player.resume();
                setState(PlaylistServiceCore.PlaybackState.PLAYING);
            }
        } else if (BasePlaylistManager.ACTION_STOP.equals(action)) {
            onStopped();
            setState(PlaylistServiceCore.PlaybackState.STOPPED);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startItem(boolean paused) {
        relaxResources();
        currentPlaylistItem = getPlaylistManager().getCurrentItem();
        if (currentPlaylistItem == null) {
            return;
        }
        M manager = getPlaylistManager();
        player = manager.getAllowedMediaType() == BasePlaylistManager.VIDEO && manager.getVideoPlayer() != null
                ? manager.getVideoPlayer() : createMediaPlayer();
        player.setListener(this);
        onMediaItemChanged(currentPlaylistItem);
        setState(PlaylistServiceCore.PlaybackState.PREPARING);
        player.play(currentPlaylistItem.getMediaUrl());
        if (paused) {
            player.pause();
        }
        startForeground(getNotificationId(), buildNotification());
    }

    @Override
    public void onPrepared() {
        setState(player != null && player.isPlaying() ? PlaylistServiceCore.PlaybackState.PLAYING : PlaylistServiceCore.PlaybackState.PAUSED);
    }

    @Override
    public void onCompletion() {
        setState(PlaylistServiceCore.PlaybackState.STOPPED);
        relaxResources();
    }

    @Override
    public void onError() {
        setState(PlaylistServiceCore.PlaybackState.ERROR);
        relaxResources();
    }

    private void setState(PlaylistServiceCore.PlaybackState state) {
        getPlaylistManager().onPlaybackStateChanged(state);
        if (currentPlaylistItem != null && state != PlaylistServiceCore.PlaybackState.STOPPED) {
            updateNotification();
        }
    }

    /** Releases the player and leaves the foreground. */
    protected void relaxResources() {
        if (player != null) {
            player.release();
            player = null;
        }
        stopForeground(true);
    }

    /** Shows the notification again with the current item and pictures. */
    protected void updateNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(getNotificationId(), buildNotification());
    }

    /**
     * Builds a notification with only an icon, a title and a click intent, and no playback
     * buttons; it uses the lock-screen artwork only as a fallback large icon, where the
     * playlistcore service puts it on the lock screen.
     */
    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "播放", NotificationManager.IMPORTANCE_LOW));
        }
        Bitmap large = getLargeNotificationImage() != null ? getLargeNotificationImage()
                : getLockScreenArtwork() != null ? getLockScreenArtwork() : getDefaultLargeNotificationImage();
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(getNotificationIconRes())
                .setLargeIcon(large)
                .setContentTitle(currentPlaylistItem == null ? "" : currentPlaylistItem.getTitle())
                .setContentIntent(getNotificationClickPendingIntent())
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        relaxResources();
        super.onDestroy();
    }
}
