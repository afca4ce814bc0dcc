/*
 * Shows one picture-group news item as a swipeable gallery, with a header, a description, a
 * caption for each picture and a row of indicator dots. onCreate reads the intent extras and
 * starts a background load through ContentService, which stores the group in pictureGroup and
 * posts a result code to a main-thread Handler. That Handler fills the header texts and calls
 * setupPages. Taps pass through dispatchTouchEvent into a gesture detector that flips fullScreen
 * and calls changeScreen to hide or show the overlay views. When the activity finishes, onPause
 * evicts the adapter's recorded image URLs from Fresco's cache.
 */
package cn.melrenia.qjm.ui;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.IndexViewPager;
import cn.melrenia.qjm.adapter.PictureGroupAdapter;
import cn.melrenia.qjm.bean.entity.PictureGroup;
import cn.melrenia.qjm.bean.entity.PictureItem;
import cn.melrenia.qjm.util.BitmapConverter;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.service.ContentService;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图片新闻加载
 */
public class PictureGroupDetail extends BaseActivity {
	
	@ViewInject(R.id.picturegroup_detail_header)
	private FrameLayout headerView;
	
	@ViewInject(R.id.layout_picture_group_content)
	private LinearLayout contentLayout;
	
	@ViewInject(R.id.picturegroup_detail_catlogName)
	private TextView catalogNameView;
	
	@ViewInject(R.id.picture_group_detail_title)
	public TextView titleView;

	@ViewInject(R.id.picture_group_detail_from)
	private TextView fromView;

	@ViewInject(R.id.picture_group_detail_Pubdate)
	private TextView pubDateView;

	@ViewInject(R.id.picture_group_detail_desc)
	private TextView descView;

	@ViewInject(R.id.pic_group_detail_desc)
	public TextView picDescView;

	@ViewInject(R.id.picture_group_detail_viewpager)
	private IndexViewPager viewPager;

	private Handler handler;
	private PictureGroup pictureGroup;
	private int newsId;
	private int catalog;
	private GestureDetector gestureDetector; // 定义手势检测器实例

	private PictureGroupAdapter adapter;
	private List<View> itemViews;
	private Button[] indicatorButtons;// 页面指示器
	
	@ViewInject(R.id.inducator)
	private LinearLayout indicatorLayout;//页指示器布局
	
	private String updateDate;// 更新时间
	private AppContext appContext;
	
	@ViewInject(R.id.news_detail_pop)
	private ImageView popImageView;

	private ContentService contentService;
	
	private boolean fullScreen = false;//全屏默认否
	private int currentPageIndex = 0;// 当前页页码
	/**
	 * Visibility that changeScreen last applied to the four overlay views.
	 */
	int viewVisibility = View.GONE;

	/**
	 * 切换全屏显示，全屏时隐藏标题、内容和指示器
	 */
	private void changeScreen() {

		// Both states set FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS on the window, so only the
		// overlay views below differ between them.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		//默认显示
		viewVisibility = View.VISIBLE;
		// Example: one confirmed single tap from the default state makes fullScreen true, so the
		// header, content, indicators and caption all become GONE.
		if (fullScreen) {
			viewVisibility = View.GONE;
		}

		headerView.setVisibility(viewVisibility);
		contentLayout.setVisibility(viewVisibility);
		indicatorLayout.setVisibility(viewVisibility);
		picDescView.setVisibility(viewVisibility);
	}

	@Event(R.id.picturegroup_detail_home)
	private void homeonClick(View view) {
		ToastUtil.goHome(PictureGroupDetail.this);
	}

	/**
	 * 初始化数据加载
	 */
	private void initData() {
		// The Handler is created on the main thread during onCreate, so handleMessage runs on the
		// UI thread and may touch views. Its codes match loadData: 1 is a group with pictures, 0
		// is a null or empty group, and -1 is an AppException carried in obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					titleView.setText(pictureGroup.getTitle());
					fromView.setText(pictureGroup.getSource());
					pubDateView.setText("发布时间："+ StringUtil.formatDate(pictureGroup.getPubDate()));
					catalogNameView.setText(pictureGroup.getTitle());
					descView.setText("　　"+ pictureGroup.getDescription());
					// This runs only for code 1, so pictureGroup is non-null here and has a
					// positive picture count.
					setupPages();
				} else if (msg.what == 0) {
					ToastUtil.showToast(PictureGroupDetail.this, R.string.msg_load_is_null);
				} else if (msg.what == -1 && msg.obj != null) {
					// 有异常——弹出错误消息
					ToastUtil.showToast(PictureGroupDetail.this, R.string.msg_load_is_null);
				}
			}
		};
		// Passes refresh=false, and the fetch uses newsId, catalog and updateDate, so initView
		// must have filled them first.
		loadData(newsId, false);
	}

	private void initView() {
		// Missing extras fall back to 0 for both ids and to null for updatedate.
		newsId = getIntent().getIntExtra("news_id", 0);
		catalog = getIntent().getIntExtra("catalog", 0);
		updateDate = getIntent().getStringExtra("updatedate");

		//支持图文滚动
		picDescView.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	private void regOnDoubleEvent() {
		// A double tap always brings the overlays back. A confirmed single tap, one not followed
		// by a second tap, toggles them instead.
		this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				fullScreen = false;
				changeScreen();

				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				fullScreen = !fullScreen;
				changeScreen();

				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				return super.onSingleTapUp(e);
			}
		});
	}

	/**
	 * 右上方区域的触摸直接消费，其余触摸交给手势检测器
	 */
	@TargetApi(11)
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches at or to the right of the pop icon's left edge and within the top 70 pixels are
		// consumed here. Such a touch reaches neither the views nor the gesture detector.
		if (ev.getX() >= popImageView.getLeft() && ev.getY() <= 70) {
			return true;
		}
		// Every other event goes to the detector first and is then dispatched normally, so a tap
		// both toggles full screen and still reaches the ViewPager.
		this.gestureDetector.onTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 窗口对象
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, as the Android API requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.picture_group_detail);
		// Injection fills the @ViewInject fields and binds the @Event handlers. initView uses
		// picDescView, so injection must happen before it.
		x.view().inject(this);

		super.onCreate(savedInstanceState);

		appContext = (AppContext) this.getApplication();

		contentService = new ContentService();

		// Order matters here. initView sets newsId, catalog and updateDate before initData starts
		// the load, and the gesture detector that dispatchTouchEvent calls is only created after
		// both.
		initView();

		// 加载新闻
		initData();

		// 初始化手势
		regOnDoubleEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {// 判断菜单键
			// The menu key becomes a click on the pop icon, which the @Event binding routes to
			// showPop.
			popImageView.performClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && isExOpen()) {// 判断返回键
			super.returnMain(PictureGroupDetail.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {

		// Images are released only when the activity is finishing; a pause for another screen
		// keeps them cached.
		if (isFinishing()) {
			try {
				// 释放图片内存资源
				Set<String> imageUrls = adapter.imageUrls;
				// If no pages were ever built, adapter is still null, and the resulting exception
				// is caught and logged below.
				for (String url : imageUrls) {
					Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
				}

				imageUrls.clear();
			} catch (Exception e) {
				LogUtil.e("清除新窗口中的图片内存缓存出错了");
			}
		}
		super.onPause();
	}

	/**
	 * 加载图片组
	 *
	 * @param id
	 *            图片组的新闻id
	 * @param refresh
	 *            是否刷新
	 */
	protected void loadData(final int id, final boolean refresh) {

		// The fetch runs off the UI thread. pictureGroup is written on that thread and read in
		// handleMessage after the message arrives.
		new Thread() {
			public void run() {
				//子线程
				Message msg = new Message();

				try {
					pictureGroup = contentService.getPictureGroup(id, refresh, catalog,updateDate);
					// Example: a group with 5 pictures gives what=1, while a null group or one
					// with 0 pictures gives 0. obj carries getResult() whenever a group exists.
					msg.what = (pictureGroup != null && pictureGroup.getPictureCount() > 0) ? 1 : 0;
					msg.obj = (pictureGroup != null) ? pictureGroup.getResult() : null;

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}


	/**
	 * 初始化轮播图片
	 */
	public void setupPages() {

		// 设置View ArrayList
		itemViews = null;
		indicatorButtons = null;
		// Removing the old dots first lets a repeat call rebuild the row without duplicating it.
		indicatorLayout.removeAllViews();
		
		// The loop creates one inflated item view and one indicator button per picture, in list
		// order, so page i always pairs with button i.
		itemViews = new ArrayList<View>(pictureGroup.getPictures().size());
		// 设置选中点的总数
		indicatorButtons = new Button[pictureGroup.getPictures().size()];

		for (int i = 0; i < pictureGroup.getPictures().size(); i++) {

			View item = getLayoutInflater().inflate(R.layout.picture_group_detail_item, null);

			itemViews.add(item);

			indicatorButtons[i] = new Button(this);

			// The unfocused dot's bitmap pixel size goes through dip2px as if it were in dp, and
			// the result sizes each button. A 10-pixel margin on each side spaces the dots apart.
			int width = BitmapConverter.drawableToBitmap(getResources().getDrawable(
					R.drawable.page_indicator_unfocused)).getWidth();
			int height = BitmapConverter.drawableToBitmap(getResources().getDrawable(
					R.drawable.page_indicator_unfocused)).getHeight();
			
			indicatorButtons[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					BitmapConverter.dip2px(appContext, width),
					BitmapConverter.dip2px(appContext, height));
			// 设置点的间距
			params.setMargins(10, 0, 10, 0);
			indicatorButtons[i].setLayoutParams(params);
			indicatorLayout.addView(indicatorButtons[i]);
			indicatorButtons[i].setVisibility(View.VISIBLE);

		}

		// The adapter is built only once, and later calls reuse that first instance with its
		// original item views.
		if (adapter == null) {
			adapter = new PictureGroupAdapter(appContext,pictureGroup, itemViews);
		}

		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 选中当前position的点
				indicatorButtons[currentPageIndex].setBackgroundResource(R.drawable.page_indicator_unfocused);
				// Focus moves from the stored index to the new position. For example, swiping from
				// page 0 to page 2 unfocuses button 0, focuses button 2, shows the current item's
				// caption rendered from HTML and stores 2.
				indicatorButtons[position].setBackgroundResource(R.drawable.page_indicator_focused);
				// 显示当前页的文字说明
				picDescView.setText(Html.fromHtml(((PictureItem) pictureGroup.getPictures().get(
						viewPager.getCurrentItem())).getCaption()));
				
				currentPageIndex = position;
				// The overlays come back with the new picture, so the flag and the views agree.
				fullScreen = false;
				changeScreen();

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The first dot starts focused, which matches currentPageIndex's initial value of 0.
		indicatorButtons[0].setBackgroundResource(R.drawable.page_indicator_focused);

		// *必须设置-前一页-后页显示的个数
		viewPager.setOffscreenPageLimit(1);
		// 页面间隔
		viewPager.setPageMargin(20);

		// 首次显示只显示 第一张图片的描述
		if (viewPager.getCurrentItem() == 0) {

			// The first caption is set directly here because onPageSelected fires only when the
			// page changes.
			picDescView.setText(Html.fromHtml(((PictureItem) pictureGroup.getPictures().get(viewPager.getCurrentItem())).getCaption()));
		
		}

		// The jump to the first picture is posted so it runs after the current UI work, once the
		// pager holds its adapter.
		viewPager.post(new Runnable() {

			@Override
			public void run() {

				viewPager.setCurrentItem(0);//设置到第一张图片

			}
		});

	}

	@Event(R.id.news_detail_pop)
	private void showPop(View v) {
	}
}
