/*
 * Shows the images of one recommended photo-match entry as a paged list, using the entry id, a
 * type id, a window title and an upload-button flag from the intent. onCreate stores those extras,
 * then fetchPage calls the repository for a page on a worker thread and posts the outcome to the
 * given handler. The ResultHandler from startLoad puts each result into cachedItems or
 * fetchedItems. LoadCallback then replaces or extends the adapter from those lists and shows or
 * hides the floating button. Tapping an image opens its detail screen.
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
import cn.melrenia.qjm.adapter.photomatch.DetailItemAdapter;
import cn.melrenia.qjm.bean.common.list.ApiResult;
import cn.melrenia.qjm.bean.photomatch.image.ImageBean;
import cn.melrenia.qjm.bean.photomatch.recommend.detail.PhotoMatchDetailResult;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.base.BaseListActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchRecommendDetailListActivity extends BaseListActivity<ImageBean, DetailItemAdapter<ImageBean>> {

    /**
     * Created in onCreate after super.onCreate, and read by fetchPage's worker thread, so it must
     * exist before the first page is requested; initData runs only after it is assigned.
     */
    protected cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository photoMatchService;
    @ViewInject(R.id.news_detail_catlogName)
    protected  TextView titleView;
    private   String windowTitle;
    private int typeId = 0;
    /**
     * Holds the showuploadimgbutton extra, which is 1 when the extra is absent; only the value 1
     * shows the floating button after a load, and any other value hides it.
     */
    int showUploadButton;
    @ViewInject(R.id.fab)
    protected FloatingActionButton fab;

    @Event(R.id.btn_UserInfo)
    private void btn_UserInfoOnClick(View v){
        ToastUtil.openUserInfo(PhotoMatchRecommendDetailListActivity.this);
    }

    @Event(R.id.iv_back)
    private void backClick(View view){
        finish();
    }

    @Override
    protected void initView() {
        super.initView();

        // A null or empty title becomes an empty string; windowTitle must already be read from the
        // intent when initView runs.
        titleView.setText(StringUtil.isEmpty(this.windowTitle)?"":this.windowTitle);
        // The adapter receives cacheKey as it stands when initView runs; the key is built from id
        // and typeId.
        adapter = new DetailItemAdapter<>(cacheKey);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                // Rows carry their adapter position as the view tag; a view without a tag, or a
                // position with no item, leaves the click without effect.
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                int position = (int)tag;
                ImageBean image = adapter.getItem(position);
                if (image == null) {
                    return;
                }

                // Passes this screen's entry id together with the photo's own id to the image
                // detail screen.
                ToastUtil.openImageDetail(PhotoMatchRecommendDetailListActivity.this,id,image.getPhotoInfo().getId());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that the base setup finds id and typeId
        // set; a missing typeid or id falls back to 0.
        this.typeId = getIntent().getIntExtra("typeid",0);
        this.id = getIntent().getIntExtra("id",0);
        this.windowTitle = getIntent().getStringExtra("windowtitle");
        this.showUploadButton = getIntent().getIntExtra("showuploadimgbutton",1);
        setContentView(R.layout.photomatch_recommend_detail_image_list_main);
        super.onCreate(savedInstanceState);

        photoMatchService = new cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository(appContext);
        // fab comes from the layout set above, so its listener is attached only after
        // super.onCreate; initData comes last, once the repository exists.
        setupFabListener();
        initData();
    }

    private void setupFabListener(){
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button opens a fixed photography list address and then closes this screen.
                ToastUtil.open(PhotoMatchRecommendDetailListActivity.this,"http://api.photo-app.example/index.php?namespace=x_event_photography_list");
                finish();
            }
        });
    }

    @Override
    protected void buildCacheKey(){
        // With id 5 and typeId 3 the key is photomatch_recommend_detail_list_5_aid_3_index_0, so
        // each pair of entry and type caches its own list.
        this.cacheKey = "photomatch_recommend_detail_list_" + this.id + "_aid_" + this.typeId + "_index_0";
        LogUtil.e("cacheKey--------------------->" + this.cacheKey);
    }

    @Override
    protected void startLoad(){
        // The load task is built only on the first call; later calls keep the existing task and
        // its handlers.
        if(this.loadTask==null){
            this.loadTask = executeLoad(new LoadCallback(),new ResultHandler(){
                @Override
                protected void onFetched(Object result) {
                    PhotoMatchDetailResult photoMatchDetailResult = (PhotoMatchDetailResult)result;
                    // On a load-more result, items is cleared and only fetchedItems holds the page;
                    // onComplete then appends fetchedItems.
                    cachedItems.clear();
                    fetchedItems.clear();
                    fetchedItems.addAll(photoMatchDetailResult.getItems());
                }

                @Override
                protected void onCached(Object result){
                    PhotoMatchDetailResult photoMatchDetailResult = (PhotoMatchDetailResult)result;
                    // On a refresh result, items holds the whole first page and fetchedItems stays
                    // empty.
                    cachedItems.clear();
                    fetchedItems.clear();
                    cachedItems.addAll(photoMatchDetailResult.getItems());
                }
            });
        }
    }


    @Override
    public void fetchPage(final int page, final Handler handler, final LoadAction action) {
        // The base fetchPage runs first; a new worker thread, kept in loadThread, then does the
        // repository call so the caller is not blocked.
        super.fetchPage(page, handler, action);
        this.loadThread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                // Refresh and load-more both pass true to the repository; any other action passes
                // false.
                boolean isRefresh = action == LoadAction.ACTION_REFRESH || action == LoadAction.ACTION_LOADMORE;
                try {
                    ApiResult result = photoMatchService.loadRecommendDetail(cacheKey,id,typeId,page,getPageSize(),isRefresh);
                    // what carries the count reported by the result, or -1 when the repository
                    // throws; arg1 carries the action's ordinal so the handler can tell the page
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
            // A result that is not from the cache replaces the adapter contents; otherwise
            // fetchedItems is appended.
            if(!isCache){
                // A non-cache result replaces the whole list with cachedItems, which onCached
                // filled.
                adapter.setItems(cachedItems);

                //保存数据源
                if(appContext.isCacheEnabled()){
                    // When caching is on and a stored copy exists under the key, the data loader
                    // is refreshed, but only while the list view and the load task exist.
                    if(dataCache.contains(cacheKey) && recyclerView != null && loadTask != null){
                        dataLoader.refresh();
                    }
                }
            }else{
                adapter.addItems(fetchedItems);
            }


            //更新总数
            if (cachedItems.size() != adapter.getDataCount())
                updateFooter();
            totalCount = adapter.getDataCount();
            if(showUploadButton==1){
                fab.show();
            }else {
                fab.hide();
            }

        }

        @Override
        public void onError(Throwable error) {
            hideLoading();
            // The button is hidden on failure before the base class handles the error.
            fab.hide();
            super.onError(error);
        }
    }

}
