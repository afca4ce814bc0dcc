/*
 * Shows the detail page for one vod entry and starts playing it. The id comes from the "id" extra,
 * and the "isvideo" extra picks the video or audio layout. onCreate sets global player options,
 * then starts a background thread that requests the detail from the server while a spinner is
 * shown. The thread reports back through a main-thread Handler. On success, bindDetail fills in
 * the author, view count and description, the related and tag grids, and the player, then clicks
 * the player's start button. On failure, the spinner closes and a toast asks the user to retry.
 * When the screen finishes, pending messages are dropped and the thread is interrupted.
 */
package cn.melrenia.qjm.ui.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.vod.RelatedVodAdapter;
import cn.melrenia.qjm.adapter.vod.TagVodAdapter;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.http.RequestCallback;
import cn.melrenia.qjm.bean.media.vod.VodDetail;
import cn.melrenia.qjm.bean.media.vod.relation.VodRelatedItem;
import cn.melrenia.qjm.bean.media.vod.relation.VodRelationBundle;
import cn.melrenia.qjm.bean.media.vod.relation.VodTagBundle;
import cn.melrenia.qjm.bean.media.vod.relation.VodTagItem;
import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.util.BitmapConverter;
import cn.melrenia.qjm.util.ImageHelper;
import cn.melrenia.qjm.util.PathUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.media.customPlayer.MyJcVideoPlayerStandard;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频点播详情页面
 */
public class MediaVodDetailPlayActivity extends BaseActivity{
    @ViewInject(R.id.viewcount)
    private TextView viewCountText;
    @ViewInject(R.id.desc)
    private TextView descText;
    @ViewInject(R.id.avatar)
    private SimpleDraweeView avatarView;
    @ViewInject(R.id.author)
    private TextView authorText;

    private KProgressHUD progressHud;
    @ViewInject(R.id.video_view)
    private MyJcVideoPlayerStandard videoView;
    private ImageHelper imageHelper;

    private TagVodAdapter tagAdapter;

    private RelatedVodAdapter relatedAdapter;

    private Handler handler;
    private Thread loadThread;

    @ViewInject(R.id.scroll)
    private NestedScrollView scrollView;

    @ViewInject(R.id.list)
    private RecyclerView tagListView;

    @ViewInject(R.id.author_relation_list)
    private RecyclerView relatedListView;

    private VodDetail videoDetail;

    /**
     * This field is set once in onCreate from the "isvideo" extra, and it only chooses between the
     * video and audio layouts.
     */
    private boolean isVideo = false;

    /**
     * This holds the "id" extra, or 0 when that extra is absent. It is sent as the "id" request
     * parameter.
     */
    private int vodId = 0;

    @Event(R.id.backbutton)
    private void backClick(View v){
        finish();
    }

    @Event(R.id.share)
    private void shareClick(View v){
        // Sharing does nothing until the detail has loaded, because videoDetail is null until the
        // success message arrives.
        if(videoDetail != null){
            NewsInfo shareNews = new NewsInfo();
            shareNews.setTitle(videoDetail.getTitle());
            shareNews.setImageUrl(videoDetail.getCoverUrl());
            shareNews.setAuthor(videoDetail.getAuthor());
            shareNews.setUrl(videoDetail.getShareUrl());
            ToastUtil.share(shareNews);
        }

    }

    private List<VodTagItem> tagList = new ArrayList<>();

    private void setupTagList(){
        // The list and the adapter are rebuilt on each call, so binding a second detail would not
        // mix in the old tags.
        tagList.clear();
        tagAdapter = new TagVodAdapter();
        tagListView.setLayoutManager(new GridLayoutManager(this, 3));
        tagListView.setAdapter(tagAdapter);

        // A detail without tags leaves the grid empty instead of failing. The same holds for the
        // related list.
        VodTagBundle tagNameBundle = videoDetail.getTags();
        if(tagNameBundle != null){
            tagList.addAll(tagNameBundle.getList());
        }
        tagAdapter.setData(tagList);
    }

    private List<VodRelatedItem> relatedList = new ArrayList<>();

    private void setupRelatedList(){
        relatedList.clear();
        relatedAdapter = new RelatedVodAdapter(appContext,this);
        relatedListView.setLayoutManager(new GridLayoutManager(this, 3));
        relatedListView.setAdapter(relatedAdapter);

        VodRelationBundle relationBundle = videoDetail.getRelations();
        if(relationBundle != null){
            relatedList.addAll(relationBundle.getList());
        }
        relatedAdapter.setData(relatedList);
    }

    private void bindDetail(){
        String headerImage = videoDetail.getAvatarUrl();
        // The avatar URL is requested at the view's size in pixels, 35dp in each direction. For
        // example, on a screen with a density of 2, this asks for a 70×70 image.
        String url = imageHelper.getSizedUrl(headerImage, BitmapConverter.dip2px(appContext,35f),BitmapConverter.dip2px(appContext,35f));
        avatarView.setImageURI(url);
        authorText.setText(videoDetail.getAuthor());
        viewCountText.setText(videoDetail.getViewCount());

        String descHtml = videoDetail.getDescription();
        // The description is rendered as HTML when present. An empty description falls back to the
        // plain title.
        if(!StringUtil.isEmpty(descHtml)){
            descText.setText(Html.fromHtml(descHtml));
        }else{
            descText.setText(videoDetail.getTitle());
        }



        // Both grids use 3 columns. For example, 7 related items fill three rows: 3, 3 and 1.
        setupRelatedList();
        setupTagList();

        // The cover image is saved into the cache directory alongside the playback setup.
        imageHelper.saveImage(videoDetail.getCoverUrl(), PathUtil.getCacheDir(), 0);
        videoView.setUp(videoDetail.getVideoUrl(), 0
                , videoDetail.getTitle());

        // The click is posted so that it runs after the player view has processed setUp and been
        // laid out, rather than inside this call.
        videoView.post(new Runnable(){
            @Override
            public void run() {
                videoView.startButton.performClick();
            }
        });


        // The spinner shown in initData closes here on success. On failure, handleMessage closes
        // it instead.
        progressHud.dismiss();
    }

    private void initData(){
        KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud = hud;

        // The Handler is created in onCreate on the main thread, so handleMessage, and with it
        // bindDetail, runs on the main thread even though the request runs elsewhere.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 is success; 0 (server reported failure) and -1 (network or parse error)
                // close the HUD and say so.
                switch (msg.what){
                    case 1:
                        if(msg.obj != null){
                            videoDetail = (VodDetail) msg.obj;
                            bindDetail();
                        }
                        break;
                    case -1:
                    case 0:
                        progressHud.dismiss();
                        ToastUtil.showToast(MediaVodDetailPlayActivity.this,"无法获取数据，请重试",3000);
                        break;
                }
            }
        };

        // The request is sent from this thread and not from onCreate. Its results come back only
        // as messages to the handler.
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = HttpClient.buildParams("http://api.media.example/index.php?c=VOD&a=detial", new HashMap<String, Object>() {
                            {
                                put("id",vodId);
                            }
                        }, null);

                try {
                    HttpClient.send(params, new RequestCallback<String>() {
                        // One message is taken from the handler for each request, and each path
                        // below fills it in and sends it exactly once. The what values match the
                        // cases in handleMessage.
                        Message replyMessage = handler.obtainMessage();

                        @Override
                        public void onErr(String errContent) {
                            replyMessage.what = -1;
                            replyMessage.obj = errContent;
                            replyMessage.sendToTarget();
                        }

                        @Override
                        public void onSucc(String content, UriRequest request) {
                            try {
                                VodDetail detail = VodDetail.parse(content);
                                // A reply that parses but is marked unsuccessful still carries its
                                // parsed detail, but handleMessage treats it the same as an error.
                                if (detail.isSuccess()) {
                                    replyMessage.what = 1;
                                    replyMessage.obj = detail;
                                    replyMessage.sendToTarget();
                                } else {
                                    replyMessage.what = 0;
                                    replyMessage.obj = detail;
                                    replyMessage.sendToTarget();
                                }
                            } catch (Exception e) {
                                // A parse exception is reported as -1 with no object, so it gets
                                // the same toast as a network error.
                                replyMessage.what = -1;
                                replyMessage.obj = null;
                                replyMessage.sendToTarget();
                            }
                        }
                    });
                } catch (Exception e) {
                    // This catch covers only exceptions thrown while sending. Callback failures
                    // are reported through the messages above.
                    progressHud.dismiss();
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
        // The spinner is shown right after the thread starts, and it stays up until a message
        // arrives.
        progressHud.show();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, the activity stays open. On the next pass, the
        // page scrolls back to the top.
        if (JZVideoPlayer.backPress()) {
            scrollView.post(new Runnable(){
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the extra is missing, the default of 1 selects the video layout.
        isVideo = this.getIntent().getIntExtra("isvideo",1) == 1;
        if(isVideo){
            setContentView(R.layout.video_vod_detail_main);
        }else{
            setContentView(R.layout.audio_vod_detail_main);
        }

        // The views are injected after the layout has been chosen. The fields then point into
        // whichever layout isVideo picked, before super.onCreate runs.
        x.view().inject(this);
        super.onCreate(savedInstanceState);

        if(imageHelper == null) {
            imageHelper = new ImageHelper();
        }
        // Both the id and the player options must be set before initData starts the request
        // thread.
        vodId = this.getIntent().getIntExtra("id",0);
        configurePlayer();
        initView();
        initData();

    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();

        // Cleanup happens only when the activity is really finishing. Dropping the queued messages
        // keeps bindDetail from running after that, and any exception during cleanup is ignored.
        if(isFinishing()) {
            try {
                handler.removeCallbacksAndMessages(null);
                loadThread.interrupt();
                loadThread = null;
                handler = null;
            }catch (Exception e){}
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 配置播放器的全局静态参数
     */
    protected void configurePlayer() {
        // These are static fields, so they apply to every JZVideoPlayer in the process, not just
        // this screen.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = 0;
        JZVideoPlayer.NORMAL_ORIENTATION = 1;
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
    }

    private void initView(){

    }

}
