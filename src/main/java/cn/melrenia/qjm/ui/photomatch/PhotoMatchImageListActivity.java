/*
 * Shows a paged list of images for one id and author id, using the base list activity's load
 * cycle. onCreate reads id, authorid and title from the intent, sets the layout, runs base setup,
 * creates the repository and calls initData. fetchPage loads a page on a background thread through
 * loadImages and posts it to handler. The ResultHandler from startLoad unpacks the ImageListResult
 * into fetchedItems or cachedItems, and ImageListCallback copies them into the DetailItemAdapter.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.common.list.ApiResult;
import cn.melrenia.qjm.bean.photomatch.image.ImageBean;
import cn.melrenia.qjm.bean.photomatch.image.ImageListResult;
import cn.melrenia.qjm.adapter.photomatch.DetailItemAdapter;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseListActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PhotoMatchImageListActivity extends BaseListActivity<ImageBean,DetailItemAdapter<ImageBean>> {
    public String title;

    protected PhotoMatchRepository imageApi;

    protected int authorId = 0;

    @ViewInject(R.id.news_detail_catlogName)
    protected TextView titleView;



    @Event(value = R.id.btn_back)
    private void backClick(View view){finish();}

    @Event(value = R.id.btn_userinfo_setting)
    private void btn_UserInfoOnClick(View view){ ToastUtil.openUserInfo((Context) PhotoMatchImageListActivity.this);}

    @Override
    protected void initView() {
        super.initView();
        // titleView is injected by the view-injection annotation, and title must be read before
        // this runs.
        titleView.setText(title);
        // The adapter is given cacheKey when it is built, so it keeps whatever key buildCacheKey
        // set before initView ran.
        adapter = new DetailItemAdapter<ImageBean>(cacheKey);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing id or authorid extra defaults to 0, and both go into the cache key and each
        // fetch.
        id = getIntent().getIntExtra("id", 0);
        authorId = getIntent().getIntExtra("authorid", 0);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.photomatch_image_list_main);
        super.onCreate(savedInstanceState);
        imageApi = new PhotoMatchRepository(appContext);
        initData();
    }

    @Override
    protected void buildCacheKey() {
        // Example: id 7 and authorId 0 give "photomatch_imagelist_7_aid_0_index_0".
        cacheKey = "photomatch_imagelist_"+id+"_aid_"+authorId+"_index_0";
        LogUtil.e("cacheKey--------------------->"+cacheKey);
    }


    @Override
    protected void startLoad() {
        // As in the comment list, the load is set up only once per activity.
        if (loadTask == null) {
            loadTask = executeLoad(new ImageListCallback(this), new ResultHandler() {
                @Override
                protected void onFetched(Object retData) {
                    // retData must be an ImageListResult, or the cast throws ClassCastException.
                    // Clearing both lists leaves the new page in only one of them.
                    ImageListResult resultBean = (ImageListResult) retData;
                    cachedItems.clear();
                    fetchedItems.clear();
                    fetchedItems.addAll(resultBean.getItems());
                }

                @Override
                protected void onCached(Object retData) {
                    ImageListResult resultBean = (ImageListResult) retData;
                    cachedItems.clear();
                    fetchedItems.clear();
                    cachedItems.addAll(resultBean.getItems());
                }
            });
        }
    }


    @Override
    public void fetchPage(final int action, final Handler handler,final LoadAction relate) {
        super.fetchPage(action, handler,relate);
        loadThread = new Thread() {

            @Override
            public void run() {
                // obtainMessage binds the message to handler, which sendToTarget below relies on.
                Message msg = handler.obtainMessage();

                // Only ACTION_REFRESH and ACTION_LOADMORE pass true to loadImages; any other
                // action passes false.
                boolean isRefresh = relate == LoadAction.ACTION_REFRESH || relate == LoadAction.ACTION_LOADMORE;

                try {
                    ApiResult result = imageApi.loadImages(cacheKey,id, authorId, action, getPageSize(), isRefresh);
                    // A successful count goes into what as is, and -1 is kept for a failure.
                    msg.what = result.getCount();
                    msg.obj = result;

                } catch (AppException ex) {
                    ex.printStackTrace();
                    msg.what = -1;
                    msg.obj = ex;
                }
                // arg1 carries the ordinal of relate on both paths, so the handler can tell which
                // action it answers.
                msg.arg1 = relate.ordinal();
                msg.sendToTarget();
            }
        };
        loadThread.start();
    }
}
