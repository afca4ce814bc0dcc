/*
 * Shows the detail screen for one video item. The item id, catalog and update date come from the
 * launching intent, and a worker thread fetches the model through ContentService. A main-thread
 * Handler then fills in the title, source, date, cover image and HTML body. The worker stores the
 * shared video field before posting a message: what is 1 for a loaded item with a positive id, 0
 * for no usable item, and -1 for a fetch exception. Only 1 fills the views. A double tap toggles
 * fullscreen and the header, and the play button hands the loaded model to the player, asking for
 * confirmation first when the connection is not Wi-Fi.
 */
package cn.melrenia.qjm.ui;

import android.net.Uri;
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

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.model.video.VideoModel;
import cn.melrenia.qjm.util.BitmapConverter;
import cn.melrenia.qjm.util.DialogUtil;
import cn.melrenia.qjm.util.FileUtil;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.util.ScreenUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.service.ContentService;
import cn.melrenia.qjm.ui.base.BaseActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoDetail extends BaseActivity {
	
	@ViewInject(R.id.news_detail_header) private RelativeLayout header;
	private GestureDetector gestureDetector;
	private boolean fullscreen;
	 
	@ViewInject(R.id.news_detail_catlogName) private TextView catalogName;
	@ViewInject(R.id.news_detail_pop) private ImageView pop;
	
	@ViewInject(R.id.video_detail_scrollview) private ScrollView scrollView;
	@ViewInject(R.id.video_detail_title) private TextView title;
	@ViewInject(R.id.video_detail_from) private TextView from;
	@ViewInject(R.id.video_detail_date) private TextView date; 
	@ViewInject(R.id.video_detail_webview) private WebView webView;
	@ViewInject(R.id.video_content) private LinearLayout content;
	
	@ViewInject(R.id.videoImage) private SimpleDraweeView videoImage;
	
	private int width; 

	private VideoModel video;
	private int newsId;
	private int catalog;
	private String updateDate;

	private ContentService contentService;
	
	private Handler handler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.video_detail);
		x.view().inject(this);
		
		super.onCreate(savedInstanceState);
		
		contentService = new ContentService();
		 
		// initView must run before initData because it reads newsId, catalog and updateDate from
		// the intent, and the fetch started by initData uses them.
		initView();

		initData();

		regOnDoubleEvent();
	}
	
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev)  
    {  
        // Every touch goes to the detector before normal dispatch, so a double tap anywhere on the
        // screen toggles fullscreen. The detector's result is ignored and the event still reaches
        // the views.
        gestureDetector.onTouchEvent(ev);  
        return super.dispatchTouchEvent(ev);  
    }  
	
	private void regOnDoubleEvent() {
		gestureDetector = new GestureDetector(this,  
	            new GestureDetector.SimpleOnGestureListener() {  
	                // 双击的第二下Touch down时触发  
	                @Override  
	                public boolean onDoubleTap(MotionEvent e) {  
	                	// The flag is flipped first and then applied. The new value false means
	                	// leaving fullscreen, so the fullscreen and no-limits flags are cleared
	                	// and the header reappears. True sets both flags and hides the header.
	                	fullscreen = !fullscreen;
	                	if (!fullscreen) {
	                		WindowManager.LayoutParams params= getWindow().getAttributes();
	                		params.flags&=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
	                		getWindow().setAttributes(params);
	                		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	                		header.setVisibility(View.VISIBLE);
						} else {
							WindowManager.LayoutParams params=getWindow().getAttributes();
							params.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
							getWindow().setAttributes(params);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
							header.setVisibility(View.GONE);
						}
	                    return true;  
	                }  
	            });  
	}

	private void initView() {
		// Missing extras give 0 for the id and the catalog. updateDate may be null and is passed
		// unchanged to the service.
		newsId = this.getIntent().getIntExtra("news_id",0);
		catalog = this.getIntent().getIntExtra("catalog",0);
		updateDate = this.getIntent().getStringExtra("updatedate");
		
		WebSettings webSettingsUI = webView.getSettings();
		webSettingsUI.setJavaScriptEnabled(true);
		webSettingsUI.setSupportZoom(false);
		webSettingsUI.setBuiltInZoomControls(false);
		webSettingsUI.setDefaultFontSize(18);
		
		// The cover width is the screen width minus dip2px of 40 and is sent to the thumbnail
		// service. For example, if dip2px turns 40 into 120 pixels on a 1080-pixel screen, width
		// is 960.
		width = ScreenUtil.getScreenWidth()-BitmapConverter.dip2px(appContext, 40.0F);
		ScreenUtil.getScreenWidth();
	}

	private void initData() {
		// The Handler is created on the UI thread during onCreate, so messages posted by the
		// worker thread are handled here, where views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// what is 1 only when the worker got a non-null video with an id greater than 0,
				// so video is safe to read in this branch.
				if (msg.what == 1) {
					// 设置视频封面
					loadThumbnail();
					
					title.setText(video.getTitle());
					from.setText(video.getSource());
					date.setText("发布时间："+ StringUtil.formatDate(video.getPubDate()));
					
					// The header label shows the video title, not a catalog name.
					catalogName.setText(video.getTitle());
					
					String body = video.getBody();
					// The body is raw HTML loaded with no base URL as UTF-8 text. JavaScript was
					// enabled in initView.
					webView.loadDataWithBaseURL(null, body, "text/html","utf-8", null);
					webView.setWebViewClient(ToastUtil.getWebViewClient());
					stateSwitch(STATE_SUCCESS);
					
					// The view scrolls back to the top once content is visible, so a refresh does
					// not keep the old scroll position.
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				} else if (msg.what == 0) {
					stateSwitch(STATE_ERROR);
					ToastUtil.showToast(VideoDetail.this, R.string.msg_load_is_null);
				} else if (msg.what == -1 && msg.obj != null) {
					stateSwitch(STATE_ERROR);
					ToastUtil.showToast(VideoDetail.this, R.string.msg_load_is_null);
				}
			}
		};

		this.initData(newsId, false, updateDate);
	}

	private void loadThumbnail(){
		if(!StringUtil.isEmpty(video.getThumbnail())){
			// A request URL is built only for a non-empty thumbnail path. It passes the original
			// path, the computed width, height 0 and the file name. With no thumbnail, the image
			// view keeps its layout visibility.
			String imagePath = "http://thumb.media-host.example/show.do?url="+video.getThumbnail()+"&width="+width+"&height=0&fn="+ FileUtil.getFileName(video.getThumbnail());
			videoImage.setImageURI(Uri.parse(imagePath));
			videoImage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initData(final int id,final boolean isRefresh, final String updateDate) {
		// The views hide before the thread starts. The thread assigns the shared video field
		// before sending the message, and the handler reads that field only after the message
		// arrives.
		stateSwitch(STATE_LOADING);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					video = contentService.getVideoDetail(id,isRefresh,catalog,updateDate);
					// A non-null video whose id is 0 or less counts as empty (0), the same as
					// null.
					msg.what = video 
							!= null && video.getId() > 0 ? 1 : 0;
					msg.obj = video != null ? video.getNotice()
							: null;// 通知handler当前操作状态
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message is sent on both the success path and the exception path, so the
				// loading state is always replaced.
				handler.sendMessage(msg);
			}
		}.start();
	}

	// loading
	private final static int STATE_LOADING = 1;
	// error
	private final static int STATE_ERROR = 3;
	// success
	private final static int STATE_SUCCESS = 2;

	/**
	 * 视图状态切换
	 */
	private void stateSwitch(int type) {
		// Loading hides the content and the pop button. Success shows both. Error keeps the pop
		// button visible but hides the content. Any other value changes nothing.
		switch (type) {
		case STATE_LOADING:
			content.setVisibility(View.GONE);
			pop.setVisibility(View.GONE);
			break;
		case STATE_SUCCESS:
			content.setVisibility(View.VISIBLE);
			pop.setVisibility(View.VISIBLE);
			break;
		case STATE_ERROR:
			content.setVisibility(View.GONE);
			pop.setVisibility(View.VISIBLE);
			break;

		}
	}
	
	public void refreshOnClick(View view) {
		// The refresh repeats the same fetch but passes isRefresh true to the service.
		this.initData(newsId, true, updateDate);
	}

	// 主页事件
	@Event({R.id.news_detail_home,R.id.news_detail_home_btn})
	private void homeonClick(View view) {
			ToastUtil.goHome(this);
	}
	
	@Event(R.id.news_detail_pop)
	private void showPop(View view){
	}
	
	@Event(R.id.btn_play)
	private void btn_playOnClick(View view){
		// An empty video URL shows a dialog that closes itself after 3000 ms, and nothing is
		// played.
		if(StringUtil.isEmpty(video.getVideoUrl())){
			DialogUtil.createAutoCloseDialog(VideoDetail.this, "", "该视频不存在或者无法读取", 3000).show();
			return;
		}
		
		// The checks run in order: URL, then connectivity, then connection type. Only a connected,
		// non-Wi-Fi network reaches the confirm dialog.
		if (!appContext.isNetworkConnected()) {
			ToastUtil.showToast(VideoDetail.this, R.string.network_not_connected);
			return;
		}
		
		// 移动网络转向时提示 
		if (NetworkUtil.getNetworkType(VideoDetail.this) != NetworkUtil.NetworkType.WIFI) {
			
			SweetAlertDialog dialog = DialogUtil.createConfirmDialog(VideoDetail.this, "",
					"您正在使用手机数据流量，观看视频将消耗数据流量，确认观看吗？",
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismissWithAnimation();
							
							// Playback starts only from the confirm button. The cancel listener
							// just dismisses the dialog.
							ToastUtil.playVideo(VideoDetail.this, video);
						}
					}, new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismissWithAnimation();
						}
					});

			dialog.show();
		} else {
			ToastUtil.playVideo(VideoDetail.this, video);
		}
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)   
	{	
		// The Menu key acts like tapping the pop button. Back goes through the base class's
		// returnMain only when isExOpen is true.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			pop.performClick();
			return true;
		} else if (keyCode== KeyEvent.KEYCODE_BACK && isExOpen())
		{
			super.returnMain(this);
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}
	
}
