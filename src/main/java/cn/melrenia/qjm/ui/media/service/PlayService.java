/*
 * Runs audio playback from the shared playlist manager as a background service and supplies the
 * notification and lock-screen pieces the base service asks for. When the current item changes, it
 * picks a picture from the local cache or the network and decodes it through Fresco. It keeps the
 * reference open and exposes the bitmap as lock-screen artwork, then refreshes the notification.
 * The held references and the static image helper are released in onDestroy.
 */
package cn.melrenia.qjm.ui.media.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.media.play.PlayItem;
import cn.melrenia.qjm.util.ImageHelper;
import cn.melrenia.qjm.util.PathUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.ui.media.AudioStationPlay_JcPlayerActivity;
import cn.melrenia.qjm.ui.media.playlist.PlaylistManager;

import com.devbrackets.android.playlistcore.service.BasePlaylistService;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

import org.xutils.common.util.LogUtil;

public class PlayService extends BasePlaylistService<PlayItem, PlaylistManager>
        implements com.devbrackets.android.playlistcore.listener.PositionListener<PlayItem> {

    //存储系统默认图和锁屏图的bitmap
    private Bitmap defaultIcon;
    private Bitmap placeholderIcon;
    /**
     * Points into the bitmap owned by lockScreenRef, so it is usable only while that reference is
     * open; it stays null until the first decode succeeds, and until then getLockScreenArtwork
     * returns null.
     */
    private Bitmap lockScreenBitmap;
    //图片资源引用，服务销毁时释放
    private CloseableReference<CloseableImage> defaultIconRef;
    private CloseableReference<CloseableImage> lockScreenRef;
    //图片帮助类
    protected static ImageHelper imageHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("播放服务正在创建");
        if (imageHelper == null) {
            imageHelper = new ImageHelper();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.e("服务被销毁了");

        // closeSafely does nothing on a null reference, so this also works when no picture was
        // ever loaded.
        CloseableReference.closeSafely(defaultIconRef);
        CloseableReference.closeSafely(lockScreenRef);
        defaultIconRef = null;
        lockScreenRef = null;
        imageHelper = null;
        super.onDestroy();


    }

    @Override
    protected int getNotificationId() {
        return 468;
    }

    @Override
    protected int getNotificationIconRes() {
        return R.mipmap.icon;
    }

    @Override
    @Nullable
    protected Bitmap getLargeNotificationImage() {
        return null;
    }


    @Override
    protected void onStopped() {
        relaxResources();
        // Resets the focus-loss flag along with the released resources, so a stop is not later
        // treated as a pause caused by losing audio focus.
        pausedForFocusLoss = false;
    }

    @Override
    @Nullable
    protected Bitmap getDefaultLargeNotificationSecondaryImage() {
        return placeholderIcon;
    }

    @Override
    @NonNull
    protected PendingIntent getNotificationClickPendingIntent() {
        Intent intent = new Intent(this, AudioStationPlay_JcPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A timestamp action makes each intent differ under Intent.filterEquals, so the
        // PendingIntent built below, with fixed request code 246, is not matched to one from an
        // earlier item.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // Expects currentPlaylistItem to be set whenever the notification is built; the cast keeps
        // only the low 32 bits of the channel id.
        intent.putExtra("cid", (int) currentPlaylistItem.getChannelId());
        intent.putExtra("pid", currentPlaylistItem.getId());
        intent.putExtra("isvideo", 0);
        intent.putExtra("liveurl", currentPlaylistItem.getLiveUrl());
        intent.putExtra("channelname", currentPlaylistItem.getChannelName());
        intent.putExtra("programname", currentPlaylistItem.getTitle());
        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent with this item's
        // values.
        return PendingIntent.getActivity(this, 246, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    @NonNull
    protected PlaylistManager getPlaylistManager() {
        return AppContext.getPlaylistManager();
    }

    @Override
    @NonNull
    protected com.devbrackets.android.playlistcore.api.MediaPlayerApi createMediaPlayer() {
        return new cn.melrenia.qjm.ui.media.player.PlaylistMediaPlayer(new MediaPlayer());
    }

    @Override
    protected int getRemoteViewIconRes() {
        return R.mipmap.icon;
    }

    @Override
    protected Bitmap getDefaultLargeNotificationImage() {
        if (defaultIcon == null) {
            // Decoded once on first request and reused for the life of the service.
            defaultIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        }
        return defaultIcon;
    }

    @Override
    @Nullable
    protected Bitmap getLockScreenArtwork() {
        return lockScreenBitmap;
    }

    @Override
    protected void onMediaItemChanged(PlayItem item) {
        if(item!=null){
            // The same picture address is used for every item; only a null item skips loading.
            String imgUrl="http://media.example/app_config/icon/ll/def_share_pic.png";
            // The copy in the cache when there is one, else the picture at its address.
            String imgPath = imageHelper.getCachedPath(imgUrl, PathUtil.getCacheDir(), 0);
            loadLockScreenImage(StringUtil.exists(imgPath) ? Uri.fromFile(new File(imgPath)).toString() : imgUrl);
        }
    }


    @Override
    public void onPositionChanged(int index, PlayItem item) {

    }

    @Override
    protected float getAudioDuckVolume() {
        // While another app holds transient focus, playback volume drops to 10% instead of
        // pausing.
        return 0.1f;
    }


    public void loadLockScreenImage(String imgUrl) {
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl)).build(), getApplicationContext());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // The reference is held open so lockScreenBitmap stays valid until onDestroy
                // closes it; the previous picture's is released.
                CloseableReference.closeSafely(lockScreenRef);
                lockScreenRef = dataSource.getResult();
                CloseableImage ii = lockScreenRef.get();
                // A non-bitmap result is still held in lockScreenRef, but the artwork and
                // notification are left unchanged.
                if (ii instanceof CloseableBitmap) {
                    final Bitmap mbmp = ((CloseableBitmap) ii).getUnderlyingBitmap();
                    LogUtil.e("已经获取到锁屏图片：" + mbmp);
                    lockScreenBitmap = mbmp;
                    updateNotification();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, CallerThreadExecutor.getInstance());
    }


}
