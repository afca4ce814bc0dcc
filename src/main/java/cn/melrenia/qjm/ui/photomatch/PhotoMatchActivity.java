/*
 * Shows a photo contest's home page: a header with a thumbnail, title and HTML description, a list
 * of entries, a search bar, and buttons for rankings, editor picks, published results, the user's
 * own page and photo upload. onCreate reads the contest id, sets the layout, creates the
 * repository and binds every handler. startLoad creates one load task with a
 * PhotoMatchPageCallback and a handler. fetchPage calls the repository on a background thread and
 * posts a Message carrying the item count (or -1) and the action. The handler stages items in
 * cachedItems or fetchedItems, which the callback then moves into the adapter. The matchInfo field
 * is shared state: page 0 results replace it from the background thread, and the click handlers
 * read it.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.adapter.photomatch.PhotoMatchAdapter;
import cn.melrenia.qjm.bean.photomatch.PhotoMatch;
import cn.melrenia.qjm.bean.photomatch.PhotoMatchInfo;
import cn.melrenia.qjm.util.DialogUtil;
import cn.melrenia.qjm.util.FileUtil;
import cn.melrenia.qjm.util.ScreenUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseListActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 摄影大赛首页
 */
public class PhotoMatchActivity extends
		BaseListActivity<PhotoMatch, PhotoMatchAdapter<PhotoMatch>> {

	/**
	 * Filled by view injection from the layout; the four buttons get their listeners in
	 * bindButtons.
	 */
	@ViewInject(R.id.btn_result)
	public ImageButton resultButton;
	@ViewInject(R.id.btn_my)
	public ImageButton myButton;
	@ViewInject(R.id.btn_day)
	public ImageButton dayButton;
	@ViewInject(R.id.btn_editor)
	public ImageButton editorButton;
	/**
	 * Opens the upload screen; the page callback shows it after each load and hides it on a load
	 * error.
	 */
	@ViewInject(R.id.fab)
	protected FloatingActionButton fab;
	/**
	 * The bar's visibility is the search state: toggleSearchBar tests isShown, and hideSearchBar
	 * sets it INVISIBLE.
	 */
	@ViewInject(R.id.search_bar)
	protected LinearLayoutCompat searchBar;
	@ViewInject(R.id.search_text)
	protected EditText searchText;
	@ViewInject(R.id.main_content)
	protected CoordinatorLayout mainContent;

	/**
	 * Stays null until bindSearchListeners runs at the end of onCreate, and showSearchBar and
	 * hideSearchBar both use it.
	 */
	private InputMethodManager inputMethodManager;
	/**
	 * Holds at most one keyword error dialog; validateKeyword dismisses any previous one before
	 * creating another, and confirming clears the field.
	 */
	protected SweetAlertDialog alertDialog;
	// 活动信息
	protected PhotoMatchInfo matchInfo = new PhotoMatchInfo();
	// 摄影大赛repository
	protected PhotoMatchRepository matchLoader;

	// 活动标题栏
	@ViewInject(R.id.collapsing_toolbar)
	private CollapsingToolbarLayout collapsingToolbar;
	// thumb image
	@ViewInject(R.id.thumb)
	private SimpleDraweeView thumb;

	@ViewInject(R.id.desc)
	private TextView descText;

	/**
	 * imageWidth stays -1 until onCreate stores the screen width; both values go into the header
	 * image request built in bindHeader.
	 */
	private int imageWidth = -1;
	private int imageHeight = 0;

	@Event(R.id.btnBack)
	private void backClick(View v) {
		finish();
	}

	@Event(R.id.btn_search)
	private void btn_searchOnClick(View v) {
		toggleSearchBar();
	}

	@Event(R.id.close_search_bar_btn)
	private void coloseSearchBarBtn(View v) {
		hideSearchBar();
	}

	/**
	 * Runs the same search as the keyboard action: an empty keyword shows an error dialog and
	 * stops, otherwise it opens search with the contest id, title and keyword.
	 */
	@Event(R.id.refresh)
	private void refreshClick(View v) {
		if (!validateKeyword()) {
			return;
		}
		ToastUtil.openSearch(PhotoMatchActivity.this, id,
				matchInfo.getTitle(), searchText.getText().toString());
	}

	@Override
	protected void initView() {
		super.initView();

		// The adapter is built with the contest id, so id must already be read from the intent
		// when initView runs.
		adapter = new PhotoMatchAdapter<PhotoMatch>(this.id);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the item's position, and views without a tag or positions without
				// an item are ignored; a tag of 2 opens the page of the third item's author.
				Object tag = view.getTag();
				if (tag == null) {
					return;
				}
				int index = (int) tag;
				PhotoMatch item = adapter.getItem(index);
				if (item == null) {
					return;
				}
				ToastUtil.openMatchPage(PhotoMatchActivity.this, matchInfo.getId(), item.getAuthorId());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads when the result code is 17, the same number the upload screen is
		// started with as a request code; requestCode itself is not checked.
		if (resultCode == 17) {
			LogUtil.e("上传完成刷新大赛首页列表");
			dataLoader.refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Reached when onKeyDown lets the back key through; hiding the bar first restores the
		// contest title in the toolbar.
		hideSearchBar();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().getStringExtra("updatedate");
		id = getIntent().getIntExtra("id", 0);
		// The layout is set before super.onCreate, and id is read from the intent first,
		// defaulting to 0 when no "id" extra is given.
		setContentView(R.layout.photomatch_main2);
		super.onCreate(savedInstanceState);
		ToastUtil.setupActivity(this);
		// fetchPage's background thread calls matchLoader.load, so the repository must exist
		// before any page is fetched.
		matchLoader = new PhotoMatchRepository(appContext);
		imageWidth = ScreenUtil.getScreenWidth();
		bindFab();
		bindButtons();
		// 初始化数据
		initData();
		// 绑定修改标题搜索事件
		bindSearchListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press while the search text is visible only closes the bar and consumes the
		// event; every other key goes to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (searchText.isShown()) {
				toggleSearchBar();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns false for an empty keyword after showing an error dialog, and both search callers
	 * stop on false.
	 */
	private boolean validateKeyword() {
		if (StringUtil.isEmpty(searchText.getText().toString())) {
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			alertDialog = DialogUtil.createErrorDialog(PhotoMatchActivity.this,
					"错误", "请输入查询关键字",
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismissWithAnimation();
							alertDialog = null;
						}
					});
			alertDialog.show();

			return false;
		}

		return true;
	}

	/**
	 * Restores the title that showSearchBar cleared; the bar is set INVISIBLE before the hide
	 * animation plays on it.
	 */
	private void hideSearchBar() {
		collapsingToolbar.setTitle(matchInfo.getTitle());
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.photo_searchbar_hidden);
		searchBar.setVisibility(View.INVISIBLE);
		searchBar.startAnimation(anim);
		inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(),
				0);
	}

	private void bindButtons() {
		myButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A uid of -1 or lower counts as not logged in and leads to a login prompt;
				// otherwise the user's own page in this contest opens, with the uid widened to
				// long.
				int uid = AppContext.getInstance().getLoginUser().getUid();
				if (uid <= -1) {
					DialogUtil.createConfirmDialog(
							PhotoMatchActivity.this,
							"未登录", "请登录后再进行此操作", new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									ToastUtil.openLogin(PhotoMatchActivity.this);
								}
							}).show();
				} else {
					if (matchInfo != null) {
						ToastUtil.openMatchPage(PhotoMatchActivity.this,
								matchInfo.getId(), (long) uid);
					}
				}

			}
		});

		resultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoMatchActivity.this,
						PhotoMatchPublishActivity.class);
				// Uses the id from the loaded matchInfo; until page 0 arrives, matchInfo is the
				// default instance created with the field.
				intent.putExtra("id", matchInfo.getId());
				startActivity(intent);
			}
		});
		dayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.openRanking(PhotoMatchActivity.this,
						"?c=Eventphotograph&a=getorderbycatlike",
						matchInfo.getId(), "人气排行");
			}
		});
		editorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.openEditorChoice(PhotoMatchActivity.this, matchInfo.getId());
			}
		});
	}

	/**
	 * 点击图片上传
	 */
	private void bindFab() {

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Checks run in order (ended, then not started, then login), and each failure
				// shows a dialog and stops.
				if (matchInfo.isEnded()) {
					DialogUtil.createAutoCloseDialog(PhotoMatchActivity.this,
							"已经结束", "该赛事已经结束.", 2000)
							.show();
					return;
				}
				if (matchInfo.isNotStarted()) {
					DialogUtil.createAutoCloseDialog(PhotoMatchActivity.this,
							"比赛未开始", "比赛还未到开始时间.", 2000)
							.show();
					return;
				}

				// A missing login user and a uid of -1 or lower both prompt for login; otherwise
				// the upload screen starts for a result, with request code 17, the intent's id and
				// the contest rule.
				if (appContext.getLoginUser() != null) {
					if (appContext.getLoginUser().getUid() <= -1) {

						DialogUtil.createConfirmDialog(
								PhotoMatchActivity.this,
								"未登录", "请登录后再进行此操作",
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										ToastUtil
												.openLogin(PhotoMatchActivity.this);
									}
								}).show();
					} else {
						Intent imageUploaIntent = new Intent(
								PhotoMatchActivity.this,
								PhotoMatchUploadImageActivity.class);
						imageUploaIntent.putExtra("id", id);
						imageUploaIntent.putExtra("rule", matchInfo.getRule());
						startActivityForResult(imageUploaIntent, 17);
					}
				} else {
					DialogUtil.createConfirmDialog(
							PhotoMatchActivity.this,
							"未登录", "请登录后再进行此操作", new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									ToastUtil.openLogin(PhotoMatchActivity.this);
								}
							}).show();
				}

			}
		});
	}

	private void showSearchBar() {
		// The toolbar title stays empty while the bar is open.
		collapsingToolbar.setTitle("");
		searchBar.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.photo_searchbar_show);
		searchBar.startAnimation(anim);
		searchText.requestFocus();
		// The search field takes focus before the keyboard is requested for it.
		inputMethodManager.showSoftInput(searchText, 1);
	}

	@Override
	protected void buildCacheKey() {
		// The page number is fixed at 0, so id 42 gives "photomatch_42_index_0".
		cacheKey = "photomatch_" + id + "_index_0";
		LogUtil.e("cacheKey--------------------->" + cacheKey);
	}

	@Override
	protected void startLoad() {
		// The task is created only once, so later calls reuse the existing loadTask and its
		// handler.
		if (loadTask == null) {
			loadTask = executeLoad(new PhotoMatchPageCallback(this), new ResultHandler() {

				@Override
				protected void onFetched(Object d) {
					// Both lists are cleared first; a 10-item page leaves cachedItems empty and
					// fetchedItems at 10, so the callback's count check updates the footer.
					PhotoMatchInfo info = (PhotoMatchInfo) d;
					// For appended pages, the new items go to fetchedItems, and the page callback
					// adds them to the adapter.
					cachedItems.clear();
					fetchedItems.clear();
					fetchedItems.addAll(info.getItems());
				}

				@Override
				protected void onCached(Object d) {
					// The header is bound from info.getMatch(), so a cached result must carry
					// match data.
					PhotoMatchInfo info = (PhotoMatchInfo) d;
					cachedItems.clear();
					fetchedItems.clear();
					// A reset replaces cachedItems and is the only path that rebinds the header.
					cachedItems.addAll(info.getItems());
					bindHeader(info.getMatch().getThumb(), info.getTitle(),info.getMatch().getDesc());
				}
			});
		}
	}

	public void toggleSearchBar() {
		if (!searchBar.isShown()) {
			showSearchBar();
		} else {
			hideSearchBar();
		}
	}

	public void bindSearchListeners() {
		// Tapping the main content also hides the bar.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mainContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSearchBar();
			}

		});

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only editor action id 3 starts a search; it reuses validateKeyword and the
				// refresh button's search call.
				if (3 == actionId) {
					if (!validateKeyword()) {
						return false;
					}

					ToastUtil.openSearch(PhotoMatchActivity.this, id,
							matchInfo.getTitle(), searchText.getText().toString());
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * Builds the thumbnail request from the raw url, width, height and the encoded url; with a
	 * 1080-pixel screen the query contains width=1080 and height=0. The expanded title is made
	 * transparent, so the title shows only when the toolbar collapses.
	 */
	private void bindHeader(String thumbUrl, String title, final String desc) {
		// 获取图片信息
		StringBuilder builder = new StringBuilder(
				"http://thumb.image-service.example/show.do?").append("url=")
				.append(thumbUrl).append("&width=").append(imageWidth)
				.append("&height=").append(imageHeight).append("&fn=")
				.append(FileUtil.encodeUrl(thumbUrl));
		// 更新图文信息
		appContext.loadImage(thumb, builder.toString());
		collapsingToolbar.setTitle(title);

		descText.setText(Html.fromHtml(desc));
		
		collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.full_transparent));

	}

	@Override
	public void fetchPage(final int page, final Handler handler,
			final LoadAction action) {
		super.fetchPage(page, handler, action);
		hideLoading();
		loadThread = new Thread() {
			@Override
			public void run() {
				// 发送消息通知ui线程
				Message msg = new Message();

				// Refresh and load-more both count as refresh; any other action, such as the first
				// load, passes false to the repository.
				boolean isRefresh = false;
				if (action == LoadAction.ACTION_REFRESH
						|| action == LoadAction.ACTION_LOADMORE) {
					isRefresh = true;
				}
				try {
					PhotoMatchInfo matchInfo = matchLoader.load(cacheKey,
							appContext, id, page, useCache(),
							isRefresh);
					// msg.what carries the item count, for example 20 for a 20-item page; an empty
					// item list gives 0, and -1 marks an error.
					msg.what = matchInfo.getItems() != null ? matchInfo.getItems().size()
							: 0;
					msg.obj = matchInfo;
					// 第一页并且活动信息存在
					if (page == 0 && matchInfo != null) {
						// Only page 0 replaces the shared matchInfo, and it does so from this
						// background thread.
						PhotoMatchActivity.this.matchInfo = matchInfo;
					}
				} catch (AppException e) {
					LogUtil.e("发生错误了");
					e.printStackTrace();
					msg.what = -1;// 告知handler发生异常了
					msg.obj = e;
				}
				// arg1 is set on both the success and the error path, so the handler can always
				// tell which action finished.
				msg.arg1 = action.ordinal();
				handler.sendMessage(msg);

			}
		};

		loadThread.start();
	}
}
