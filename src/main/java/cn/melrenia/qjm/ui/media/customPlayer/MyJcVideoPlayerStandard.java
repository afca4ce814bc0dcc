package cn.melrenia.qjm.ui.media.customPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import cn.jzvd.JZVideoPlayerStandard;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.util.ToastUtil;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import org.xutils.common.util.LogUtil;

/**
 * Player view that adds a cast button and shows a thumbnail fetched through Fresco. The thumbnail
 * bitmap stays valid only while imageRef is open.
 */
public class MyJcVideoPlayerStandard extends JZVideoPlayerStandard {
    private ImageButton btnPush;
    //what 为 1 时加载 obj 中的缩略图地址，否则释放缩略图资源
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                loadThumbnail((String) msg.obj);
            } else {
                // Null after closing so onCompletion() does not close the same reference a second time.
                CloseableReference.closeSafely(imageRef);
                imageRef = null;
            }
        }
    };
    /**
     * Owns the decoded thumbnail. Closing it can free the bitmap that thumbImageView is still showing, so
     * release it only when the thumbnail is no longer shown.
     */
    private CloseableReference<CloseableImage> imageRef;

    public MyJcVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyJcVideoPlayerStandard(Context context) {
        super(context);
    }


    @Override
    public void init(Context context) {
        super.init(context);
        btnPush = findViewById(R.id.btn_tv_push);
        btnPush.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting is refused on any network type other than WIFI.
                if (NetworkUtil.getNetworkType(AppContext.getInstance()) != NetworkUtil.NetworkType.WIFI) {
                    ToastUtil.showToast(getContext(), "投屏功能只能在WIFI环境下使用", 2000);
                } else {
                    // Sends the current URL, duration and playback position so the cast can resume
                    // where local playback is.
                    ToastUtil.pushVideo(context, getCurrentUrl(), getDuration(), getCurrentPositionWhenPlaying(), String.valueOf(titleTextView.getText()));
                }
            }
        });
        backButton.setVisibility(GONE);
        batteryTimeLayout.setVisibility(INVISIBLE);
    }

    @Override
    public void changeUiToPlayingShow() {
        btnPush.setVisibility(VISIBLE);
        super.changeUiToPlayingShow();
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_jz_layout_standard;
    }

    @Override
    public void onCompletion() {
        // Release the thumbnail before super.onCompletion() runs.
        if (imageRef != null) {
            LogUtil.e("+++++++++++++++++++释放缩略图资源++++++++++++++");
            CloseableReference.closeSafely(imageRef);
            imageRef = null;
        }
        super.onCompletion();
    }

    @Override
    public void release() {
        super.release();
        try {
            // Drops pending messages so loadThumbnail cannot run after x(). Because handler is
            // then null, callers must check it before sending. Any exception here is swallowed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {

        }
    }

    /**
     * Fetches and decodes asynchronously; the result is delivered on the UI thread, which owns the
     * view. On failure nothing changes and no thumbnail is set.
     */
    public void loadThumbnail(String imgUrl) {
        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl)).build(), getContext());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // The reference is kept, not closed, so the underlying bitmap stays usable by d0;
                // the previous thumbnail's is released.
                CloseableReference.closeSafely(imageRef);
                imageRef = dataSource.getResult();
                CloseableImage ii = imageRef.get();
                if (ii instanceof CloseableBitmap) {
                    final Bitmap mbmp = ((CloseableBitmap) ii).getUnderlyingBitmap();
                    thumbImageView.setImageBitmap(mbmp);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

}
