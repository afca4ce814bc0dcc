package cn.melrenia.qjm.ui.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.util.ToastUtil;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * A screen that shows a paged list with pull to refresh and load more. A subclass loads a page in
 * {@link #loadData} and sends the result to the handler from {@link #createHandler}: what -1 with the
 * error, else the result, with the {@link LoadAction} ordinal in arg1. Its {@link DataHandler} puts
 * the result into {@link #items} or {@link #pendingItems}, then its {@link RequestCallback} shows them.
 *
 * @param <T> the list item
 * @param <A> the adapter
 */
public abstract class BasePullRefreshActivity<T, A extends RecyclerView.Adapter> extends BaseActivity {

    protected Context context;
    protected final int sdkInt = Build.VERSION.SDK_INT;
    protected Handler handler;
    protected Thread loadThread;
    protected String cacheKey;
    protected int requestId;
    /** Items shown so far; a load-more asks for the page that follows them. */
    public int initialPage;
    public A adapter;
    public final List<T> items = new ArrayList<>();
    public final List<T> pendingItems = new ArrayList<>();

    protected RecyclerView recyclerView;
    protected SmartRefreshLayout refreshLayout;
    public LoadingLayout loadingLayout;

    private boolean refreshEnabled = true;
    private boolean swipeBackEnabled = true;
    private int listType;

    protected abstract int getLayoutId();

    protected void initCacheKey() {
    }

    protected void initHandler() {
    }

    protected int getPageSize() {
        return 20;
    }

    /**
     * Only initView reads this flag, and it runs inside onCreate. Calling this after onCreate has
     * no effect.
     */
    protected void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    protected void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    protected void setListType(int type) {
        listType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        x.view().inject(this);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        // initHandler runs before initView, so the handler field is set before any pull can fire.
        initCacheKey();
        initHandler();
        initView();
    }

    protected void initView() {
        refreshLayout.setEnableRefresh(refreshEnabled);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadData(0, handler, LoadAction.ACTION_REFRESH);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // initialPage counts items, and the integer division gives the 0-based page after
                // them. For example, 40 items with 20 per page asks for page 2, and so do 45
                // items.
                loadData(initialPage / getPageSize(), handler, LoadAction.ACTION_LOADMORE);
            }
        });
    }

    /** Loads the first page again. */
    public void reload() {
        loadingLayout.showLoading();
        // A reload is sent as ACTION_INIT, so it reaches handleData like a refresh does.
        loadData(0, handler, LoadAction.ACTION_INIT);
    }

    /** Starts loading a page; the subclass sends its result to the handler. */
    public void loadData(int page, Handler handler, LoadAction action) {
        if (loadThread != null) {
            loadThread.interrupt();
        }
    }

    /** The list shows more than the last full result: more pages may follow. */
    public void onPageRefreshed() {
        refreshLayout.setNoMoreData(false);
    }

    /** Ends the refresh or load-more in progress. */
    public void onPageLoaded() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    protected Handler createHandler(final RequestCallback callback, final DataHandler dataHandler) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    callback.onError((Throwable) msg.obj);
                    return;
                }
                // Only load-more goes to loadMore. An init and a refresh both go to handleData.
                boolean more = msg.arg1 == LoadAction.ACTION_LOADMORE.ordinal();
                if (more) {
                    dataHandler.loadMore(msg.obj);
                } else {
                    dataHandler.handleData(msg.obj);
                }
                // For load-more the test counts pendingItems, so loadMore must leave only the new
                // page in it. Otherwise items are counted. For example, a refresh that leaves 15
                // of 20 ends the list.
                callback.onSuccess(more, (more ? pendingItems : items).size() < getPageSize());
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The thread is stopped and queued results are dropped, so nothing reaches the views of a
        // destroyed screen.
        if (loadThread != null) {
            loadThread.interrupt();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /** Shows a loaded page. */
    public class RequestCallback {

        /**
         * @param more     the page was loaded for load-more
         * @param complete it was the last page
         */
        public void onSuccess(boolean more, boolean complete) {
            onPageLoaded();
            refreshLayout.setNoMoreData(complete);
        }

        public void onError(Throwable ex) {
            onPageLoaded();
            ToastUtil.showToast(context, "加载失败：" + ex.getMessage());
        }
    }

    /** Puts a loaded page into the lists. */
    public abstract class DataHandler {

        protected abstract void loadMore(Object data);

        protected abstract void handleData(Object data);
    }
}
