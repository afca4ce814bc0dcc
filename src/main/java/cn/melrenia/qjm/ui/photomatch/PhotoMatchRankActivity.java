/*
 * Shows a ranked list of entries for one contest and opens the entry page of a tapped row's
 * author. onCreate reads the id, the query parameter and an optional title, sets the layout, runs
 * the base setup, then reads the rank type from the app settings before initData. The query
 * parameter chooses both the cache key variant and the request. startLoad passes a RankCallback
 * and a handler that fills cachedItems or fetchedItems. fetchPage loads pages on a worker thread
 * and posts the outcome to the handler.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.adapter.photomatch.RankAdapter;
import cn.melrenia.qjm.bean.common.list.ApiResult;
import cn.melrenia.qjm.bean.photomatch.rank.RankItem;
import cn.melrenia.qjm.bean.photomatch.rank.RankListResult;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseListActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchRankActivity extends
		BaseListActivity<RankItem, RankAdapter<RankItem>> {
	/**
	 * Taken from the "param" extra; buildCacheKey compares it with two fixed strings and fetchPage
	 * sends it with every request.
	 */
	private String queryParam;
	/**
	 * Stays -1 until onCreate reads it from the settings, which happens before initData starts
	 * loading.
	 */
	private int rankType = -1;
	@ViewInject(R.id.news_detail_catlogName) private TextView titleView;
	/**
	 * This default is replaced only when a non-empty "title" extra is passed.
	 */
	private String title  ="人气排行";
	
	@Event(R.id.btn_photomain_back)
	private void backClick(View view) {
		finish();
	}

	@Event(R.id.btn_UserInfo)
	private void btn_UserInfoOnClick(View v) {
		ToastUtil.openUserInfo(this);
	}

	@Override
	protected void initView() {
		super.initView();

		titleView.setText(title);

		adapter = new RankAdapter<RankItem>(cacheKey);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag == null) {
					return;
				}

				// The tag holds the row position; an untagged view or a position with no item is
				// ignored.
				int position = ((Integer) tag).intValue();
				RankItem item = ((RankAdapter<RankItem>) adapter)
						.getItem(position);
				if (item == null) {
					return;
				}
				
				//打开作品的详情页
				ToastUtil.openMatchPage(PhotoMatchRankActivity.this,id,item.getAuthor().getId());
				
			}
		});
	}

	private PhotoMatchRepository repository;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		id = getIntent().getIntExtra("id", 0);
		queryParam = getIntent().getStringExtra("param");
		String tempTitle = getIntent().getStringExtra("title");
		if(!StringUtil.isEmpty(tempTitle))
			title = tempTitle;
		setContentView(R.layout.photomatch_rank_main);
		super.onCreate(savedInstanceState);

		repository = new PhotoMatchRepository(appContext);
		// Read after super.onCreate and before initData, so the first page request already uses
		// the configured type.
		rankType = appContext.getSettings().getRankType();
		initData();
	}

	@Override
	protected void buildCacheKey() {
		
		// queryParam must be non-null here. With id 5, the getorderbycatlike query gives
		// "photomatch_rank_rank_5_index_0", the geteditorlike query gives
		// "photomatch_rank_editor_5_index_0", and any other query gives
		// "photomatch_rank__5_index_0".
		String sType = queryParam.equals("?c=Eventphotograph&a=getorderbycatlike")?"rank":"";
		String editor = queryParam.equals("?c=Eventphotograph&a=geteditorlike")?"editor":"";
		cacheKey = "photomatch_rank_"+editor+sType+"_"+id+"_index_"+0;
		LogUtil.e("cacheKey--------------------->" +cacheKey);
	}

	@Override
	protected void startLoad() {
		if (loadTask == null) {
			loadTask = executeLoad(new RankCallback(this),
					new ResultHandler() {
						@Override
						protected void onFetched(Object data) {
							RankListResult list = (RankListResult) data;
							// A network result clears both lists and fills only fetchedItems, so
							// RankCallback appends it.
							cachedItems.clear();
							fetchedItems.clear();
							fetchedItems.addAll(list.getItems());
						}

						@Override
						protected void onCached(Object data) {
							RankListResult list = (RankListResult) data;
							// A cached result fills only cachedItems, which RankCallback sets as
							// the whole list.
							cachedItems.clear();
							fetchedItems.clear();
							cachedItems.addAll(list.getItems());

						}
					});
		}
	}

	@Override
	public void fetchPage(final int page, final Handler partHandler,
			final LoadAction action) {
		super.fetchPage(page, partHandler, action);
		loadThread = new Thread() {
			public void run() {
				Message msg = new Message();
				// Refresh and load-more both pass true; any other action passes false.
				boolean isRefresh = action == LoadAction.ACTION_REFRESH
						|| action == LoadAction.ACTION_LOADMORE;
				try {

					// The request carries the query parameter and the rank type, so the same
					// screen can show different rankings.
					ApiResult list = repository.loadRankPage(cacheKey,queryParam,id,rankType,page, useCache(),isRefresh);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Set after either branch, so the handler learns the action on success and on
				// failure.
				msg.arg1 = action.ordinal();
				partHandler.sendMessage(msg);
			}
		};

		loadThread.start();
	}

}
