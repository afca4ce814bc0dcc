/*
 * Shows one news article. onCreate injects views, reads the article id, catalog and update date
 * from the intent and sets up the WebView, then initData loads the article on a background thread
 * and posts the result to mHandler. The handler fills the header text and loads the HTML body into
 * the WebView, and stateSwitch shows or hides the content area for the loading, loaded and failed
 * states. A gesture detector fed from dispatchTouchEvent toggles full screen on double tap, and a
 * JavaScript bridge named "call_native" lets the page open deep links and image previews.
 */
package cn.melrenia.qjm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.progressbar.ProgressWheel;
import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.api.DeepLink;
import cn.melrenia.qjm.util.ScreenUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.service.ContentService;
import cn.melrenia.qjm.ui.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新闻详情
 */
public class NewsDetail extends BaseActivity {

    @ViewInject(R.id.news_detail_header)
    private RelativeLayout mHeader;

    @ViewInject(R.id.news_content)
    private LinearLayout mNewsContent;

    @ViewInject(R.id.news_detail_scrollview)
    private ScrollView mScrollView;

    @ViewInject(R.id.news_detail_title)
    private TextView mTitle;

    @ViewInject(R.id.news_detail_catlogName)
    private TextView mCatLogName;

    @ViewInject(R.id.news_detail_from)
    private TextView mFrom;

    @ViewInject(R.id.news_detail_date)
    private TextView mPubDate;

    @ViewInject(R.id.news_detail_webview)
    private WebView mWebView;

    @ViewInject(R.id.news_detail_pop)
    private ImageView mPop;

    /**
     * Made in regOnDoubleEvent and fed every touch from dispatchTouchEvent.
     */
    private GestureDetector gd;
    /**
     * Starts false and flips on each double tap.
     */
    private boolean isFullScreen;

    private int newsId;
    private int currentCatlogID;
    private String updateDate;
    private Handler mHandler;
    /**
     * Written by the loader thread and read on the UI thread by the handler and by openImage.
     */
    private NewsInfo newsDetail;
    public int position = 0;
    private ContentService api;              //api操作者
    private ProgressWheel bg_loading;
    private AppContext appContext;             // 实现应用Application，获取一些信息
    private String cacheDate;               // 缓存时间
    private int screenWidth = 0;

    /**
     * 首页按钮响应事件
     */
    @Event(R.id.home_title_back)
    private void homeonClick(View v) {
        ToastUtil.goHome(this);
    }

    /**
     * The handler is built before loading starts because the loader thread posts its result to it.
     */
    private void initData() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 1 means the service returned an article with a positive id; 0 means no
                    // usable article; -1 means an AppException.
                    case 1:
                        mTitle.setText(newsDetail.getTitle());
                        mFrom.setText(newsDetail.getSource());
                        mPubDate.setText("发布时间：" + StringUtil.formatDate(newsDetail.getPubDate()));
                        mCatLogName.setText(newsDetail.getTitle());

                        // webview 正文
                        String body = newsDetail.getBody();

                        mWebView.setWebViewClient(ToastUtil.getWebViewClient());

                        // With a null base URL, relative links in the body are not resolved
                        // against any site; the body is read as UTF-8 HTML.
                        mWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);

                        stateSwitch(2);
                        break;
                    case 0:
                        stateSwitch(3);
                        break;
                    case -1:
                        stateSwitch(3);
                    default:
                        break;
                }
            }
        };
        initData(newsId, false, updateDate);
    }

    /**
     * 读取传入的新闻参数并初始化WebView
     */
    private void initView() {
        Intent intent = this.getIntent();
        // Missing extras give 0 for both ids and null for the update date, which reach the loader
        // unchanged.
        newsId = intent.getIntExtra("news_id", 0);
        currentCatlogID = intent.getIntExtra("catalog", 0);
        updateDate = intent.getStringExtra("updatedate");


        // 启用支持javascript
        WebSettings wSet = mWebView.getSettings();
        wSet.setJavaScriptEnabled(true);
        // 不支持缩放
        wSet.setSupportZoom(false);
        // 设置不可进行缩放
        wSet.setBuiltInZoomControls(false);


        // 设置默认字体大小
        screenWidth = ScreenUtil.getScreenWidth() - 14;
        wSet.setDefaultFontSize(18);

        // Page scripts can reach JavascriptInterface as call_native; only its annotated methods
        // are callable.
        mWebView.addJavascriptInterface(new JavascriptInterface(), "call_native");
    }

    /**
     * 双击切换全屏显示
     */
    private void regOnDoubleEvent() {
        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                isFullScreen = !isFullScreen;
                if (!isFullScreen) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // Clears only the fullscreen bit and keeps the other window flags.
                    params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(params);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    mHeader.setVisibility(View.VISIBLE);
                } else {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(params);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    mHeader.setVisibility(View.GONE);
                }
                // Returning true consumes the double tap.
                return true;
            }
        });
    }

    /**
     * 控制视图的显示
     *
     * @param state
     */
    private void stateSwitch(int state) {
        // 1 hides the content while loading; 2 shows the content and the pop button; 3 keeps the
        // content hidden but shows the pop button; other values change nothing.
        switch (state) {
            case 1:// 加载数据
                mNewsContent.setVisibility(View.GONE);
                break;
            case 2:// 加载完毕
                mNewsContent.setVisibility(View.VISIBLE);
                mPop.setVisibility(View.VISIBLE);
                break;
            case 3:// 加载失败
                mNewsContent.setVisibility(View.GONE);
                mPop.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Event(R.id.news_detail_pop)
    private void showPop(View v) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through the detector before normal dispatch, so a double tap works
        // over the WebView too without consuming the events.
        gd.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are inflated and injected before super.onCreate runs.
        setContentView(R.layout.news_detail);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        api = new ContentService();

        // initView must run first because it reads the intent extras that initData hands to the
        // loader.
        initView();
        initData();
        regOnDoubleEvent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key acts like a tap on the pop button; back returns to the main screen when
        // isExOpen() is true.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mPop.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isExOpen()) {
            super.returnMain(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls the page's own audioStop function when the activity goes off screen.
                mWebView.loadUrl("javascript:audioStop();");
            }
        });
        super.onStop();
    }

    @Override
    protected void initData(final int news_id, final boolean isRefresh, final String updateDate) {
        // Content is hidden while the network call runs off the UI thread.
        stateSwitch(1);
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    newsDetail = api.getNewsDetail(news_id, isRefresh, currentCatlogID, updateDate);
                    // A null article or an id of 0 or less is reported as 0.
                    msg.what = (newsDetail != null && newsDetail.getId() > 0) ? 1 : 0;
                    // obj carries the notice or the exception, but the handler reads only what.
                    msg.obj = (newsDetail != null) ? newsDetail.getNotice() : null;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The WebView calls these methods from page scripts on a background thread, so UI work is
     * posted with runOnUiThread.
     */
    public class JavascriptInterface {

        @android.webkit.JavascriptInterface
        public void openActivityByURI(final String position) {
            DeepLink ra = null;
            try {
                // If parsing throws, the error is printed and nothing opens.
                ra = DeepLink.parse(position);
                final DeepLink intent = ra;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.openDeepLink(NewsDetail.this, intent, null);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void openImage(String url) {
        	// Passes the same url for the first two arguments, along with the loaded article's
        	// title, source and url.
        	ToastUtil.openImagePreview(NewsDetail.this, url, url, newsDetail.getTitle(), newsDetail.getSource(), newsDetail.getUrl());
        }

        @android.webkit.JavascriptInterface
        public void openImageGroup() {

        }
    }
}
