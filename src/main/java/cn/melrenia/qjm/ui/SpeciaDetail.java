/*
 * Shows a special-topic issue as a list of items. initView reads the ids, binds the DataHolder's
 * list adapter and builds cacheKey, and initData then decides whether the load must force a
 * refresh. loadData fetches the issue from ContentService on loadThread and posts a code to the
 * Handler built by createHandler, which adds the items to the adapter on the UI thread. The items
 * list also acts as a liveness flag: onPause sets it to null on finish, and handleMessage returns
 * at once after that. Tapping a row passes its SpecialItem to ToastUtil.openItem.
 */
package cn.melrenia.qjm.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.DataHolder;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.bean.entity.SpecialIssue;
import cn.melrenia.qjm.bean.entity.SpecialItem;
import cn.melrenia.qjm.bean.entity.SpecialViewState;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.service.ContentService;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.LoadAction;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 专题
 */
public class SpeciaDetail extends BaseActivity {

	private int newsId;
	private int catalog;
	private ListView listView;

	private Handler handler;
	private Thread loadThread;

	private DataHolder<SpecialItem> dataHolder;
	private ContentService dataService;

	String cacheKey; // 缓存的key

	private List<SpecialIssue> items = new ArrayList<SpecialIssue>();
	private SpecialViewState detailView = new SpecialViewState();

	@Event(R.id.specia_home)
	private void homeClick(View v) {
		ToastUtil.goHome(SpeciaDetail.this);
	}

	@Event(R.id.specia_refresh)
	private void refreshClick(View view) {
		// The handler is created lazily so that this path always has one. A refresh tap always
		// passes ACTION_REFRESH with refresh=true.
		if (handler == null) {
			handler = createHandler(listView, dataHolder);
		}
		loadData(handler, LoadAction.ACTION_REFRESH, true);
	}

	private void initView() {

		newsId = getIntent().getIntExtra("news_id", 0);
		catalog = getIntent().getIntExtra("catalog", 0);
		listView = (ListView) this.findViewById(R.id.specia_list);
		dataHolder = new DataHolder<>(this);
		listView.setAdapter(dataHolder.listAdapter);

		// 处理列表项单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ToastUtil.openItem(SpeciaDetail.this, (SpecialItem) adapterView.getItemAtPosition(position));
			}
		});

		// Example: catalog 3 and news 12 give "specia_3_12". The same key goes to getSpecial and
		// to dataCache.isExpired.
		cacheKey = "specia_" + catalog + "_" + newsId;
	}

	public void initData() {

		if (handler == null) {
			handler = createHandler(listView, dataHolder);
		}

		// 判断缓存中是否存在
		if (null == items || items.isEmpty()) {
			// items starts empty, so on creation this branch runs and requests a forced refresh.
			loadData(handler, LoadAction.ACTION_INIT, true);

		} else {
			// Otherwise the cache entry's expiry decides: an expired entry forces a refresh, and a
			// fresh one loads with refresh=false.
			if (dataCache.isExpired(cacheKey)) {
				LogUtil.e("到了专题必须刷新的时间了");
				loadData(handler, LoadAction.ACTION_INIT, true);
			} else {
				loadData(handler, LoadAction.ACTION_INIT, false);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.specia_main);
		x.view().inject(this);

		super.onCreate(savedInstanceState);

		dataService = new ContentService();

		initView();

		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && isExOpen()) {
			super.returnMain(SpeciaDetail.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			try {
				// 清除消息队列
				handler.removeCallbacksAndMessages(null);
				items.clear();
				// Set to null after clearing; a message still in flight is then ignored.
				items = null;
			} catch (Exception e) {
				LogUtil.e("清除新窗口中的滚动handler出错了");
			}

			try {
				// 释放图片内存资源
				for (String url : dataHolder.imageUriSet) {
					Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
				}
				
				// Interrupting the load thread happens inside the try, so any failure is logged
				// rather than breaking the finish.
				loadThread.interrupt();
				loadThread = null;
			} catch (Exception e) {
				LogUtil.e("清除新窗口中的timer的线程出错了");
			}

		}
	}

	public void loadData(final Handler handler, final LoadAction action,
			final boolean refresh) {

		stateSwitch(1);

		loadThread = new Thread() {
			@Override
			public void run() {
				// 在子线程中加载
				Message msg = new Message();
				// Example: refreshClick sends REFRESH with true, which gives true. A fresh cache
				// in initData sends INIT with false, which gives false.
				boolean refreshRequest = refresh || action == LoadAction.ACTION_REFRESH
						|| action == LoadAction.ACTION_LOADMORE;
				try {
					SpecialIssue newsEntity = dataService.getSpecial(cacheKey, newsId, refreshRequest, catalog);
					// The codes are 1 for at least one item, 0 for no issue or no items, and -1
					// for any exception, with the exception itself in obj.
					msg.what = (newsEntity != null && newsEntity.getSpecialItems() != null && newsEntity
							.getSpecialItems().size() > 0) ? 1 : 0;
					msg.obj = (newsEntity != null) ? newsEntity : null;
					 
				} catch (Exception e) {
					LogUtil.e("加载专题失败：" + e.getMessage());
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);

			}
		};

		loadThread.start();

	}

	private Handler createHandler(final ListView lv,
			final BaseItemAdapter adapter) {

		return new Handler() {

			public void handleMessage(Message msg) {
				if (items == null) {
					return; // the screen has finished
				}

				// 是否成功
				if (msg.what == 1) {
					SpecialIssue entity = (SpecialIssue) msg.obj;

					items.clear();

					// An empty banner leaves the banner from an earlier load in place.
					if (!StringUtil.isEmpty(entity.getBanner())) {
						detailView.setBanner(entity.getBanner());
					}
					detailView.setIntroText("　本期导语："+entity.getIntroduction());

					for (SpecialItem item : entity.getSpecialItems()) {
						adapter.addItem(item);
					}

					// 全部展示
					adapter.showAll();
					stateSwitch(2);
					
				} else if (msg.what == -1) {
					stateSwitch(3);
				}

				// This check runs for every code, so an empty adapter after a 0 result also ends
				// in state 3.
				if (adapter.getDataCount() == 0) {
					stateSwitch(3);
				}

			}
		};
	}
	
	private void stateSwitch(int state){
		
	}

}
