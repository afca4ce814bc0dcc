/*
 * Lists the recommended photo-match entries for one id from the intent, page by page. fetchPage
 * loads a page from the repository on a worker thread and posts it to the given handler. The
 * ResultHandler from startLoad moves the items into cachedItems or fetchedItems, and LoadCallback
 * replaces or extends the adapter from those lists. Tapping an entry opens its detail list with
 * the entry's id and title.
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
import cn.melrenia.qjm.adapter.photomatch.ListItemAdapter;
import cn.melrenia.qjm.bean.common.list.ApiResult;
import cn.melrenia.qjm.bean.photomatch.recommend.PhotoMatchListItem;
import cn.melrenia.qjm.bean.photomatch.recommend.PhotoMatchListResult;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseListActivity;
import cn.melrenia.qjm.ui.base.LoadAction;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchRecommendListActivity extends BaseListActivity<PhotoMatchListItem, ListItemAdapter<PhotoMatchListItem>>{

    /**
     * Built in onCreate after super.onCreate and used by fetchPage's worker thread, so it must
     * exist before the first page is requested; initData is called only after it is set.
     */
    private cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository photoMatchService;
    @ViewInject(R.id.title)
    private TextView titleView;

    @Event(R.id.iv_back)
    private void backClick(View view){
        finish();
    }

    @Override
    protected void initView() {
        super.initView();

        adapter = new ListItemAdapter<>();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                // Each row's view tag holds its adapter position; a missing tag or an empty
                // position leaves the click without effect.
                int position = (int) tag;
                PhotoMatchListItem data = adapter.getItem(position);
                if (data == null) {
                    return;
                }

                // The detail screen receives this list's id, the entry's id and title, and 0 as
                // the last argument.
                ToastUtil.openRecommendDetail(PhotoMatchRecommendListActivity.this,id,data.getId(),data.getTitle(),0);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The id defaults to 0 when the intent has no id extra; it is read before super.onCreate
        // so the base class finds it set.
        this.id = getIntent().getIntExtra("id",0);
        String windowTitle = getIntent().getStringExtra("windowtitle");

        setContentView(R.layout.photomatch_recommend_main);
        super.onCreate(savedInstanceState);

        // the title view is only injected once the content view is set
        if(!StringUtil.isEmpty(windowTitle)){
            this.titleView.setText(windowTitle);
        }

        photoMatchService = new cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository(appContext);
        initData();
    }

    @Override
    protected void buildCacheKey(){
        // With id 7 the key is photomatch_recommend_7_index_0, so each id keeps its own cached
        // list.
        this.cacheKey = "photomatch_recommend_" + this.id + "_index_0";
        LogUtil.e("cacheKey--------->" + this.cacheKey);
    }

    @Override
    protected void startLoad(){
        // Only the first call builds the load task with its callback and result handler; later
        // calls reuse it.
        if(this.loadTask==null){
            this.loadTask = executeLoad(new LoadCallback(),new ResultHandler(){
                @Override
                protected void onFetched(Object result) {
                    PhotoMatchListResult photoMatchListResult = (PhotoMatchListResult)result;
                    List<PhotoMatchListItem> data = photoMatchListResult.getItems();
                    // A load-more page goes only into fetchedItems; the callback appends it to the
                    // adapter.
                    cachedItems.clear();
                    fetchedItems.clear();
                    fetchedItems.addAll(data);
                }

                @Override
                protected void onCached(Object result){
                    PhotoMatchListResult photoMatchListResult = (PhotoMatchListResult)result;
                    // A refresh replaces everything with the first page in cachedItems.
                    cachedItems.clear();
                    fetchedItems.clear();
                    cachedItems.addAll(photoMatchListResult.getItems());
                }
            });
        }
    }

    @Override
    public void fetchPage(final int page, final Handler handler, final LoadAction action) {
        // The base fetchPage runs first; the repository call then runs on a new worker thread,
        // kept in loadThread.
        super.fetchPage(page, handler, action);
        this.loadThread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                // Refresh and load-more both pass true to the repository; any other action passes
                // false.
                boolean isRefresh = action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE;
                try {
                    ApiResult result = photoMatchService.loadRecommendList(cacheKey,id,page,getPageSize(),isRefresh);
                    // what is the result's count, or -1 on an AppException with the exception as
                    // obj; arg1 is the action's ordinal, which the handler uses to tell the page
                    // kinds apart.
                    msg.what = result.getCount();
                    msg.obj = result;
                }catch (AppException ex){
                    ex.printStackTrace();
                    msg.what = -1;
                    msg.obj = ex;
                }
                msg.arg1 = action.ordinal();
                handler.sendMessage(msg);
            }
        };
        this.loadThread.start();
    }

    private class LoadCallback extends PageCallback {

        public LoadCallback() {
            super();
        }

        @Override
        public void onLoaded(boolean isCache, boolean isNew) {
            super.onLoaded(isCache, isNew);
            if(!isCache){

                // A non-cache result replaces the whole list with cachedItems.
                adapter.setItems(cachedItems);

                //保存数据源
                if(appContext.isCacheEnabled()){
                    // When caching is on and a copy exists under the key, the data loader is asked
                    // to refresh, but only while the load task exists.
                    if(dataCache.contains(cacheKey) && loadTask != null){
                        dataLoader.refresh();
                    }
                }
            }else{
                // A cache result appends fetchedItems to the rows already shown.
                adapter.addItems(fetchedItems);
            }
            // totalCount follows the adapter's row count after each update.
            totalCount = adapter.getDataCount();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
        }
    }

}
