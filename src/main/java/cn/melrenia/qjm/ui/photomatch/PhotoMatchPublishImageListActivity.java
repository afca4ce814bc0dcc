/*
 * Lists the images published under one contest id and event type. onCreate reads the id, the event
 * type id and the title from the intent, then sets the layout before the base setup and calls
 * initData after creating the repository. startLoad passes a PublishImageListCallback and a
 * handler that sort each result into cachedItems or fetchedItems. fetchPage fetches a page on a
 * worker thread and posts the count, the result or the exception, and the action ordinal to the
 * handler.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.photomatch.ImageListAdapter;
import cn.melrenia.qjm.bean.common.list.ApiResult;
import cn.melrenia.qjm.bean.photomatch.image.ImageBean;
import cn.melrenia.qjm.bean.photomatch.image.ImageListResult;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseListActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchPublishImageListActivity
extends BaseListActivity<ImageBean, ImageListAdapter<ImageBean>> 
{
	@ViewInject(R.id.news_detail_catlogName)
	 private TextView titleView;
	private PhotoMatchRepository repository;
	/**
	 * Stays 0 when the "eventtypeid" extra is missing; it goes into both the cache key and the
	 * request.
	 */
	private int eventTypeId = 0;
	public String title;
	
	@Event(R.id.btn_photomain_back)
	private void backClick(View view){
		finish();
	}
	
	@Event(R.id.btn_UserInfo)
	private void btn_UserInfoOnClick(View v) {
		ToastUtil.openUserInfo(this);
	}
	
	@Override
	protected void initView() 
	{
		super.initView();
		// The title comes from the intent extra that onCreate reads before super.onCreate, so it
		// is already set when the base setup calls this method.
		titleView.setText(title);
		// The adapter receives cacheKey as it stands at the time initView runs.
		adapter = new ImageListAdapter<ImageBean>(cacheKey);
        recyclerView.setAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		id = getIntent().getIntExtra("id", 0);
		eventTypeId = getIntent().getIntExtra("eventtypeid", 0);
		title = getIntent().getStringExtra("title");
		
		// The layout is set before super.onCreate, as in the other list screens.
		setContentView(R.layout.photomatch_publish_image_list_main);
		super.onCreate(savedInstanceState);

		repository = new PhotoMatchRepository(appContext);
		initData();
	}
	
	@Override
	protected void buildCacheKey() 
	{
		// For id 5 and event type 3 this gives "photomatch_publish_5_imagelist_typeid_3_index_0",
		// so each event type under a contest keeps its own cache entry.
		cacheKey = "photomatch_publish_" + id + "_imagelist_" + "typeid_"+eventTypeId+ "_index_" + 0;
		LogUtil.e("cacheKey--------------------->" +cacheKey);
	}

	@Override
	protected void startLoad() 
	{
		  if (loadTask == null) 
		  {
	            loadTask = executeLoad(new PublishImageListCallback(this),new ResultHandler() 
	            {
					@Override
					protected void onFetched(Object data) 
					{
						ImageListResult list = (ImageListResult 
                                                  ) data;
						// A network result clears both lists and fills only fetchedItems, which
						// the callback appends to the adapter.
						cachedItems.clear();
						fetchedItems.clear();
						fetchedItems.addAll(list.getItems());
					}
					@Override
					protected void onCached(Object data) {
						ImageListResult list = (ImageListResult 
                                                  ) data;
						// A cached result fills only cachedItems, which the callback sets as the
						// complete list.
						cachedItems.clear();
						fetchedItems.clear();
						cachedItems.addAll(list.getItems());
						
					}
	            });
		  }
	        
	}
	@Override
	public void fetchPage(final int page, final Handler partHandler,
            final LoadAction action) 
	{
		 super.fetchPage(page, partHandler, action);		 
	     loadThread = new Thread() 
	     {
	            public void run() {
	                Message msg = new Message();
	                // Refresh and load-more both send true to the repository; any other action
	                // sends false.
	                boolean isRefresh = action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE;
	                try {
	                	
	                	ApiResult list =  repository.loadPublishImagePage(cacheKey,id,eventTypeId,page,useCache(),isRefresh);
	                    // The count comes from the ApiResult itself, not from the size of an item
	                    // list.
	                    msg.what = list.getCount();
	                	msg.obj  = list;
	                } catch (AppException e) {
	                	e.printStackTrace();
	                    msg.what = -1;
	                    msg.obj  = e;
	                }
					// Set in both branches, so the handler always learns which action produced the
					// message.
					msg.arg1 = action.ordinal();
	                partHandler.sendMessage(msg);
	            }
	        };
	        
	        loadThread.start();
	 }
	
}
