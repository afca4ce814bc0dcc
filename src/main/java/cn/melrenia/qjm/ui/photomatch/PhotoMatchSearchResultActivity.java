/*
 * Shows search results for a keyword string within one id, both passed in the intent, with a
 * header item on top. onCreate requests page 0 directly. fetchPage opens a progress dialog and
 * calls the repository's search on a worker thread, posting the count and result to the handler.
 * The ResultHandler puts items into fetchedItems or cachedItems and adds the header only while the
 * adapter is empty. LoadCallback then fills the adapter, sets the title and dismisses the dialog.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.photomatch.SearchItemAdapter;
import cn.melrenia.qjm.bean.photomatch.PhotoMatch;
import cn.melrenia.qjm.bean.photomatch.PhotoMatchInfo;
import cn.melrenia.qjm.util.DialogUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseListActivity;
import cn.melrenia.qjm.ui.base.LoadAction;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchSearchResultActivity extends BaseListActivity<PhotoMatch, SearchItemAdapter<PhotoMatch>>{

    @ViewInject(R.id.news_detail_catlogName)
    TextView titleView;
    /**
     * The title from the intent, written to titleView after each successful load.
     */
    String title;
    private cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository photoMatchService;
    @ViewInject(R.id.search_text)
    private EditText keywordInput;
    /**
     * The search terms from the intent; the search uses this field, while keywordInput only
     * displays it.
     */
    private String keywords;
    /**
     * Replaced on every fetchPage call and dismissed by LoadCallback when that load ends, either
     * successfully or with an error.
     */
    SweetAlertDialog progressDialog;

    @Event(R.id.btn_UserInfo)
    private void btn_UserInfoOnClick(View v){
        ToastUtil.openUserInfo(PhotoMatchSearchResultActivity.this);
    }

    @Event(R.id.iv_back)
    private void backClick(View view){
        finish();
    }

    @Override
    protected void initView() {
        super.initView();

        keywordInput.setText(this.keywords);

        titleView = (TextView)findViewById(R.id.news_detail_catlogName);
        // The adapter receives the id that this search is scoped to.
        adapter = new SearchItemAdapter<>(id);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.id = getIntent().getIntExtra("id",0);
        this.title = getIntent().getStringExtra("title");
        this.keywords = getIntent().getStringExtra("keywords");
        setContentView(R.layout.photomatch_main);
        super.onCreate(savedInstanceState);

        photoMatchService = new cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository(appContext);

        // The first page is requested here directly with ACTION_REFRESH, using loadTask as the
        // handler, after the repository above has been created.
        fetchPage(0,loadTask,LoadAction.ACTION_REFRESH);

    }

    /**
     * Left empty: search results use no cache key.
     */
    @Override
    protected void buildCacheKey(){

    }

    @Override
    protected void startLoad(){
        if(this.loadTask==null){
            this.loadTask = executeLoad(new LoadCallback(),new ResultHandler(){
                @Override
                protected void onCached(Object result){
                    PhotoMatchInfo photoMatchInfo = (PhotoMatchInfo)result;
                    cachedItems.clear();
                    fetchedItems.clear();
                    fetchedItems.addAll(photoMatchInfo.getItems());
                }

                @Override
                protected void onFetched(Object result){
                    PhotoMatchInfo photoMatchInfo = (PhotoMatchInfo)result;
                    cachedItems.clear();
                    fetchedItems.clear();
                    // A refresh (the list was just emptied) puts the header item in front of the
                    // matches; a next page only follows them.
                    if (adapter.getDataCount() == 0) {
                        cachedItems.add(photoMatchInfo.getHeaderItem());
                    }
                    cachedItems.addAll(photoMatchInfo.getItems());
                }
            });
        }
    }

    @Override
    public void fetchPage(final int page, final Handler handler, final LoadAction action) {
        super.fetchPage(page, handler, action);
        // A new progress dialog is created for every load; the load's end dismisses it.
        progressDialog = DialogUtil.createProgressDialog(PhotoMatchSearchResultActivity.this, "请稍等，正在查询");
        // The dialog is shown on the calling thread before the worker thread starts.
        progressDialog.show();
        this.loadThread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    PhotoMatchInfo photoMatchInfo = photoMatchService.search(page,getPageSize(),id,keywords);
                    // A null item list counts as 0, so an empty search still yields what 0 and not
                    // an error; for example, 12 matches give what 12.
                    msg.what = photoMatchInfo.getItems()==null?0:photoMatchInfo.getItems().size();
                    msg.obj = photoMatchInfo;
                }catch (AppException ex){
                    LogUtil.e("发生错误了");
                    ex.printStackTrace();
                    // A what of -1, with the exception in obj, marks the failure for the handler.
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
                // Here a non-cache result sets the adapter from fetchedItems and a cache result
                // appends items, the reverse of the other list screens.
                adapter.setItems(fetchedItems);

            }else{
                adapter.addItems(cachedItems);
            }

            // The title is set after every successful load, from the intent extra.
            titleView.setText(title);
            progressDialog.dismiss();
            // For example, a header plus 10 matches makes 11 rows and gives a totalCount of 10.
            totalCount = adapter.getDataCount() - 1; // the header row is no work
        }
        @Override
        public void onError(Throwable error) {
            super.onError(error);
            // On failure the dialog closes with an animation, after the base error handling.
            progressDialog.dismissWithAnimation();
        }
    }

}
