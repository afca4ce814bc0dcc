package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.util.ToastUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.x;

/**
 * A screen with a paged list of the service. The subclass sets its layout, names its cache key in
 * {@link #buildCacheKey}, creates {@link #loadTask} with {@link #executeLoad} in {@link #startLoad},
 * and fetches a page in {@link #fetchPage}, sending the result to the handler: what -1 with the
 * error, else the result, with the {@link LoadAction} ordinal in arg1. The first load (ACTION_INIT)
 * may be answered from the data cache; its result goes to {@link ResultHandler#onCached}, and the
 * screen may then refresh the list through {@link #dataLoader}. A refresh or a next page is asked of
 * the service and goes to {@link ResultHandler#onFetched}; a refresh first empties the list.
 */
public abstract class BaseListActivity<T, A extends BaseItemAdapter<T>> extends BaseActivity {

    public int id;
    public String cacheKey;
    public A adapter;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public Handler loadTask;
    public Thread loadThread;
    public int totalCount;
    public final List<T> cachedItems = new ArrayList<>();
    public final List<T> fetchedItems = new ArrayList<>();
    public final Loader dataLoader = new Loader();

    /** Loads the list again from the service. */
    public class Loader {
        public void refresh() {
            fetchPage(0, loadTask, LoadAction.ACTION_REFRESH);
        }
    }

    protected abstract void buildCacheKey();

    protected abstract void startLoad();

    protected int getPageSize() {
        // This is both the size asked per page and the threshold below which a page counts as the
        // last.
        return 20;
    }

    /** Whether a first load may show the cached list. */
    protected boolean useCache() {
        return appContext.isCacheEnabled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        recyclerView = findViewById(R.id.lvList);
        refreshLayout = findViewById(R.id.lvRefLayer);
        // The cache key comes before startLoad, which creates loadTask and starts the first load.
        // The listeners read loadTask only when they fire, so it may be set after initView.
        buildCacheKey();
        initView();
        startLoad();
    }

    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                fetchPage(0, loadTask, LoadAction.ACTION_REFRESH);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Pages count from 0, so the next page is the number of full pages already loaded.
                // For example, totalCount 40 with 20 per page asks for page 2.
                fetchPage(totalCount / getPageSize(), loadTask, LoadAction.ACTION_LOADMORE);
            }
        });
    }

    /** The first load, which the data cache may answer. */
    protected void initData() {
        fetchPage(0, loadTask, LoadAction.ACTION_INIT);
    }

    /** Starts fetching a page; the subclass sends the result to the handler. */
    public void fetchPage(int page, Handler handler, LoadAction action) {
        if (loadThread != null) {
            // interrupt() only signals the previous thread. A load that does not check for it may
            // still send its result.
            loadThread.interrupt();
        }
    }

    public Handler executeLoad(final PageCallback callback, final ResultHandler resultHandler) {
        // The handler is bound to the main looper, so it may touch the views whichever thread
        // sends the message.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    callback.onError((Throwable) msg.obj);
                    return;
                }
                // Only ACTION_INIT counts as answered from the cache. Refresh and load-more both
                // count as fetched.
                boolean fetched = msg.arg1 != LoadAction.ACTION_INIT.ordinal();
                if (msg.arg1 == LoadAction.ACTION_REFRESH.ordinal()) {
                    // The list is emptied before onFetched, so a refresh replaces the items
                    // instead of appending to them.
                    adapter.setItems(Collections.<T>emptyList());
                }
                if (fetched) {
                    resultHandler.onFetched(msg.obj);
                } else {
                    resultHandler.onCached(msg.obj);
                }
                // what is read as the page's item count. For example, 12 items with a page size of
                // 20 means the last page. A full page of 20 keeps load-more open even when nothing
                // follows.
                callback.onLoaded(fetched, msg.what < getPageSize());
            }
        };
    }

    /** Loading has ended, well or not. */
    public void hideLoading() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /** Offers the next page only while the list shows items. */
    public void updateFooter() {
        // With an empty list there is nothing to follow, so load-more is turned off until items
        // show.
        refreshLayout.setEnableLoadMore(adapter.getDataCount() > 0);
    }

    public void showError() {
        hideLoading();
        ToastUtil.showToast(this, "加载失败，请下拉重试");
    }

    @Override
    protected void onDestroy() {
        // The thread is stopped and pending messages are dropped, so no result reaches the views
        // of a destroyed screen.
        if (loadThread != null) {
            loadThread.interrupt();
        }
        if (loadTask != null) {
            loadTask.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /** Shows a loaded page. */
    public class PageCallback {

        /**
         * @param fetched the page came from the service (a refresh or a next page), not the cache
         * @param last    it was the last page
         */
        public void onLoaded(boolean fetched, boolean last) {
            hideLoading();
            refreshLayout.setNoMoreData(last);
        }

        public void onError(Throwable error) {
            hideLoading();
            ToastUtil.showToast(BaseListActivity.this, "加载失败：" + error.getMessage());
        }
    }

    /** Puts a loaded page into the lists. */
    public abstract class ResultHandler {

        protected abstract void onFetched(Object data);

        protected abstract void onCached(Object data);
    }
}
