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
import cn.melrenia.qjm.model.media.audio.PlayItem;
import cn.melrenia.qjm.utils.ImageHelper;
import cn.melrenia.qjm.utils.PathUtil;
import cn.melrenia.qjm.utils.StringUtil;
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

import org.xutils.common.util.LogUtil;

/**
 * Playlist service for audio playback. It supplies notification icons, the lock-screen image and
 * the intent that reopens the player screen.
 */
public class PlayService extends BasePlaylistService<PlayItem, PlaylistManager>
        implements com.devbrackets.android.playlistcore.c.a_2.a_3 {

    //存储系统默认图和锁屏图的bitmap
    private Bitmap defaultIcon;
    private Bitmap placeholderIcon;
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

        // Images are released before super.onDestroy() so no decoded bitmap outlives the service.
        CloseableReference.closeSafely(defaultIconRef);
        CloseableReference.closeSafely(lockScreenRef);
        defaultIconRef = null;
        lockScreenRef = null;
        imageHelper = null;
        super.onDestroy();


    }

    @Override
    protected int a0() {
        return 468;
    }

    @Override
    protected int c0() {
        return R.mipmap.icon;
    }

    @Override
    @Nullable
    protected Bitmap V() {
        return null;
    }


    @Override
    protected void s() {
        r();
        l = false;
    }

    @Override
    @Nullable
    protected Bitmap W() {
        return placeholderIcon;
    }

    @Override
    @NonNull
    protected PendingIntent Y() {
        Intent intent = new Intent(this, AudioStationPlay_JcPlayerActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings back an existing player activity instead of stacking a
        // new one. NEW_TASK is needed because the start comes from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A timestamp action makes each intent distinct from the ones created before it.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("cid", (int) h.m());
        intent.putExtra("pid", h.b());
        intent.putExtra("isvideo", 0);
        intent.putExtra("liveurl", h.k());
        intent.putExtra("channelname", h.x());
        intent.putExtra("programname", h.getTitle());
        // With request code 246 and FLAG_UPDATE_CURRENT, a matching PendingIntent keeps its
        // identity but takes the extras of the current item.
        return PendingIntent.getActivity(this, 246, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    @NonNull
    protected PlaylistManager g() {
        return AppContext.getPlaylistManager();
    }

    @Override
    @NonNull
    protected com.devbrackets.android.playlistcore.a.a_2 f() {
        return new cn.melrenia.qjm.ui.media.player.PlaylistMediaPlayer(new MediaPlayer());
    }

    @Override
    protected int Z() {
        return R.mipmap.icon;
    }

    @Override
    protected Bitmap U() {
        if (defaultIcon == null) {
            // Decoded once and then reused on every later call.
            defaultIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        }
        return defaultIcon;
    }

    @Override
    @Nullable
    protected Bitmap b0() {
        return lockScreenBitmap;
    }

    @Override
    protected void c(PlayItem item) {
        if(item!=null){
            String imgUrl="http://media.example/app_config/icon/ll/def_share_pic.png";
            if (!StringUtil.exists(imgUrl)) {
                loadLockScreenImage(imageHelper.getCachedPath(imgUrl, PathUtil.getCacheDir(), 0));
            }
        }
    }


    @Override
    protected void a(int index, PlayItem item) {

    }

    @Override
    protected float c() {
        return 0.1f;
    }


    public void loadLockScreenImage(String imgUrl) {
        // The result arrives asynchronously. If the fetch fails, lockScreenBitmap keeps its
        // previous value.
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl)).build(), getApplicationContext());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // The reference is held open so lockScreenBitmap stays valid until onDestroy
                // closes it.
                lockScreenRef = dataSource.getResult();
                CloseableImage ii = lockScreenRef.get();
                if (ii instanceof CloseableBitmap) {
                    final Bitmap mbmp = ((CloseableBitmap) ii).getUnderlyingBitmap();
                    LogUtil.e("已经获取到锁屏图片：" + mbmp);
                    lockScreenBitmap = mbmp;
                    d0();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, CallerThreadExecutor.getInstance());
    }


}
