/*
 * Shows the photo contest entries for one event id and opens the image list for a tapped entry.
 * onCreate reads the id extra, sets the layout, runs the base setup, then creates the repository
 * and calls initData. startLoad passes a PublishCallback and a result handler to executeLoad; the
 * handler sorts each result into cachedItems or fetchedItems, and the callback moves them into the
 * adapter. fetchPage loads one page on a new thread and posts a Message to the given handler: what
 * holds the item count (or -1 on failure), obj holds the result or the exception, and arg1 holds
 * the action ordinal. A result code of 17 refreshes the list.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.adapter.photomatch.ListAdapter;
import cn.melrenia.qjm.bean.photomatch.PhotoMatch;
import cn.melrenia.qjm.bean.photomatch.PhotoMatchItem;
import cn.melrenia.qjm.bean.photomatch.PhotoMatchList;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseListActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;

public class PhotoMatchPublishActivity 
extends BaseListActivity<PhotoMatch,ListAdapter<PhotoMatch>> 
{
	/**
	 * Replaced by each page that fetchPage loads successfully; the write happens on the worker
	 * thread, not the UI thread.
	 */
	private PhotoMatchList lastResult = new PhotoMatchList();
	private PhotoMatchRepository repository;
	
	@Event(R.id.btn_photomain_back)
	private void backClick(View view){
		finish();
	}
	
	@Event(R.id.btn_UserInfo)
	private void btn_UserInfoOnClick(View v) {
		ToastUtil.openUserInfo(this);
	}
	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter<PhotoMatch>();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler expects the row's tag to be its Integer position; an untagged view
				// is ignored.
				Object tag = v.getTag();
                if (tag == null) {
                    return;
                }

                int position = ((Integer) tag).intValue();
                // The entry is read as a PhotoMatchItem so its event type id and title can be
                // passed on; a position with no item is ignored.
                PhotoMatchItem item = (PhotoMatchItem) ((ListAdapter) adapter).getItem(position);
                if (item == null) {
                    return;
                }
                // The contest id is passed along with the entry's event type and title, so the
                // next screen can build its own request and cache key.
                ToastUtil.openPublishImageList(PhotoMatchPublishActivity.this,id,item.getEventTypeId(),item.getTitle());
			}
		});
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
		 // Any other result code leaves the list as it is; the super call runs in every case.
		 if (resultCode == 17){
		//作品上传完成后返回此界面时刷新列表
			 LogUtil.e("上传完成刷新大赛首页列表");
			 dataLoader.refresh();
		 }
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Defaults to 0 when the extra is absent, and this value goes into both the cache key and
		// every page request.
		id = getIntent().getIntExtra("id", 0);
		
		// The layout is set before super.onCreate, so the base setup can find recyclerView and the
		// injected views.
		setContentView(R.layout.photomatch_publish_main);
		super.onCreate(savedInstanceState);

		// fetchPage uses the repository, so it must exist before initData starts any loading.
		repository = new PhotoMatchRepository(appContext);
		initData();
	}
	
	@Override
	protected void buildCacheKey() 
	{
		// For id 5 this gives "photomatch_publish_5_index_0"; the index part is fixed at 0, so
		// every page shares one key.
		cacheKey = "photomatch_publish_" + id + "_index_" + 0;
		LogUtil.e("cacheKey--------->" +cacheKey);
	}

	@Override
	protected void startLoad() 
	{
		  // executeLoad runs only while no task exists, so repeated calls do not start a second
		  // loader.
		  if (loadTask == null) 
		  {
	            loadTask = executeLoad(new PublishCallback(this), new ResultHandler() 
	            {
					@Override
					protected void onFetched(Object data) {
						PhotoMatchList list = (PhotoMatchList) data;
						cachedItems.clear();
						fetchedItems.clear();
						fetchedItems.addAll(list.getItems());
					}
					@Override
					protected void onCached(Object data) {
						PhotoMatchList list = (PhotoMatchList) data;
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
		 // The base method runs first, before the worker thread is created and started.
		 super.fetchPage(page, partHandler, action);		 
	     loadThread = new Thread() 
	     {
	            public void run() {
	                Message msg = new Message();
	                // Both refresh and load-more count as refresh for the repository; any other
	                // action passes false.
	                boolean isRefresh = action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE;
	                try {
	                	
	                	PhotoMatchList list =  repository.loadPublishPage(cacheKey,id,page,useCache(),isRefresh);
	                    // A null item list is reported as a count of 0 instead of failing.
	                    msg.what = list.getItems() != null ? list.getItems().size() : 0;
	                	msg.obj  = list;
	                    lastResult = list;	
	                    lastResult = list;
	                } catch (AppException e) {
	                	e.printStackTrace();
	                    msg.what = -1;
	                    msg.obj  = e;
	                }
					// The handler uses arg1 to tell which kind of load finished, whether or not
					// the load succeeded.
					msg.arg1 = action.ordinal();
	                partHandler.sendMessage(msg);
	            }
	        };
	        
	        loadThread.start();
	 }
	
	}
