/*
 * Base fragment for lists whose data comes from a ViewModel, with pull-to-refresh and load-more.
 * onCreate obtains the ViewModel, and the first inflateView builds the adapter, ViewModel
 * parameters, views and model, then binds events. initData and the refresh and load-more listeners
 * call loadData, which records currentAction and asks the ViewModel for a page. The observer from
 * observeViewModel gets each LiveData value, uses currentAction to choose DataHandler.replaceData
 * or appendData, and then LoadCallback updates pageIndex and ends the refresh animation. pageIndex
 * and the request path are guarded by one lock.
 */
package cn.melrenia.qjm.ui.base;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.compotent.decoration.RecyclerDivider;
import cn.melrenia.qjm.model.BaseModel;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.net.entity.base.ApiResult;
import cn.melrenia.qjm.net.entity.base.DataResult;
import cn.melrenia.qjm.net.request.AreaConfig;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.Main;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * ViewModel提供数据方式的刷新组件基类，<p>
 * 支持下拉刷新和上拉加载更多
 */
public abstract class BasePullRefreshViewModelFragment<T extends ApiResult, E extends DataResult<T>, V extends BaseListViewModel, A extends BaseItemAdapter<T>>
        extends BaseFragment {

    protected RecyclerView recyclerView;

    protected RefreshLayout refreshLayout;

    protected LoadingLayout loadingLayout;

    protected LinearLayoutManager layoutManager;

    protected A dataSource;

    protected V viewModel;

    //当前的加载动作
    private LoadAction currentAction;

    /**
     * 加载动作的线程
     */
    protected Thread loadThread;
    /**
     * 扩展接口的地址
     */
    protected String extApiUrl;
    /**
     * Shared by the refresh and load-more listeners, loadData and incrementPage, so page changes
     * and requests happen one at a time.
     */
    private final Object lock = new Object();
    /**
     * Page number: a refresh resets it to 0, load-more turns 0 into 1, and each successful
     * load-more adds one. After a refresh it is 0, the next load-more asks for page 1, and on
     * success it becomes 2.
     */
    protected int pageIndex = 0;
    protected final List<T> items = new ArrayList<>();
    protected final List<T> cachedItems = new ArrayList<>();
    /**
     * Sent as the page size with every ViewModel request.
     */
    private int pageSize = 20;
    protected int catId = 0;
    protected View rootView;
    protected boolean isIndex = false;
    protected String cacheKey;
    protected AreaConfig areaConfig = new AreaConfig();
    protected boolean fromMain = false;
    protected int position = 0;

    protected abstract void initAdapter();

    protected abstract void bindEvents();

    @Override
    public boolean dataEmpty() {
        // Empty when there is no adapter yet or its data list is empty according to
        // StringUtil.isEmpty.
        return dataSource == null || StringUtil.isEmpty(dataSource.getDataList());
    }

    protected abstract Class<? extends BaseListViewModel> getViewModelClass();

    /**
     * 根据当前的加载动作currentAction，把加载好的数据派发到replaceData或appendData
     */
    public abstract class DataHandler {
        protected DataHandler() {
        }

        /**
         * 替换所有数据
         * @param data 最新的数据
         */
        protected abstract void replaceData(E data);

        /**
         * 追加数据
         * @param data 最新的数据
         */
        protected abstract void appendData(E data);
    }

    /**
     * Requires viewModel, which onCreate sets, and runs during the first inflateView.
     */
    protected void initViewModel() {
        viewModel.setModel(createModel());
    }

    public abstract class LoadCallback {
        /**
         * Refresh and init results reset pageIndex to 0 and end the refresh animation after a
         * delay in milliseconds. A load-more result moves to the next page and ends the load-more
         * animation.
         */
        public void onSuccess(boolean isLoadMore, boolean isInit) {
            LogUtil.e("--------------------onSuccess-----------------");
            //加载成功
            if (!isLoadMore) {
                pageIndex = 0;
                refreshLayout.finishRefresh(3000);
            } else {
                incrementPage();
                refreshLayout.finishLoadMore(2000);
            }
        }

        /**
         * Ends both animations, since the action that failed is not passed in.
         * NullPointerExceptions are logged but show no toast.
         */
        public void onError(Throwable e) {
            LogUtil.e("--------------------onError-----------------");
            //加载失败
            if (refreshLayout != null) {
                refreshLayout.finishRefresh(2000);
                refreshLayout.finishLoadMore(2000);
            }
            if(!(e instanceof NullPointerException)) {
                ToastUtil.showToast(appContext, "错误:" + e.getMessage(), 4000);
            }
        }
    }

    /**
     * 创建提供数据的Model
     */
    protected abstract <M extends BaseModel> M createModel();

    /** Shows what a loaded page carries beside its items. */
    protected void onBindItem(int position, E data) {
    }

    /**
     * 设置ViewModel的共有参数
     */
    private void setupViewModelParams() {
        //配置访问参数
        viewModel.setFromMain(fromMain).setIndex(isIndex).setAreaConfig(areaConfig).setExtApiUrl(extApiUrl);
    }

    /**
     * The content view is shown first. The cache for cacheKey then decides between a visible
     * auto-refresh and an INIT load behind the loading overlay, and dispatchData replaces the data
     * in both cases.
     */
    @Override
    public void initData() {
        //初始化加载
        loadingLayout.showContent();

        if (!dataCache.contains(cacheKey)) {
            //如果没有缓存，初始直接出发刷新事件
            refreshLayout.autoRefresh();
            LogUtil.e("PullRefreshState.ACTION_REFRESH");
            loadData(0, LoadAction.ACTION_REFRESH);
        } else {
            //否则初始化请求加载数据
            LogUtil.e("PullRefreshState.ACTION_INIT");
            loadingLayout.showLoading();
            loadData(0, LoadAction.ACTION_INIT);
        }
    }

    protected void initView() {
        recyclerView = rootView.findViewById(R.id.lvList);
        loadingLayout = rootView.findViewById(R.id.emptyLoading);
        recyclerView.setItemAnimator(new FadeInAnimator());
        recyclerView.getItemAnimator().setAddDuration(300);
        recyclerView.getItemAnimator().setRemoveDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.getItemAnimator().setChangeDuration(300);
        refreshLayout = rootView.findViewById(R.id.lvRefLayer);
        // A header is created only if the layout has none. Colours are set afterwards, so a header
        // from createRefreshHeader gets them as well.
        if (refreshLayout.getRefreshHeader() == null) {
            refreshLayout.setRefreshHeader(createRefreshHeader());
        }
        refreshLayout.getRefreshHeader().setPrimaryColors(getResources().getColor(R.color.white), getResources().getColor(R.color.colorAccent));
        refreshLayout.getRefreshFooter().setPrimaryColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.white));

        layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new RecyclerDivider(appContext, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // pageIndex is reset before the request, and the action is stored as the list's
                // tag.
                synchronized (lock) {
                    pageIndex = 0;
                    LogUtil.e("ACTION_REFRESH---------->" + pageIndex);
                    recyclerView.setTag(LoadAction.ACTION_REFRESH);
                    loadData(0, LoadAction.ACTION_REFRESH);
                }
            }

        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                synchronized (lock) {
                    // A page index of 0 is turned into 1, so the first load-more after a refresh
                    // does not ask for page 0 again.
                    pageIndex = pageIndex == 0 ? 1 : pageIndex;
                    LogUtil.e("pageIndex---------->" + pageIndex);
                    loadData(pageIndex, LoadAction.ACTION_LOADMORE);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                } else {
                    Fresco.getImagePipeline().pause();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
    }

    protected RefreshHeader createRefreshHeader() {
        return new BezierCircleHeader(getContext());
    }

    private void incrementPage() {
        synchronized (lock) {
            pageIndex++;
        }
    }

    /**
     * The observer is tied to this fragment's lifecycle. Null data goes to onError, and so does
     * any exception from the handler or callback, so a failed update still ends the animations.
     */
    protected void observeViewModel(final LoadCallback callback, final DataHandler handler) {
        Observer<E> observer = new Observer<E>() {
            @Override
            public void onChanged(@Nullable E data) {
                try {
                    loadingLayout.showContent();
                    if (data != null) {
                        LogUtil.e("接受到ViewModel[" + viewModel.getClass() + "]的变化通知了");
                        dispatchData(data, handler);
                        // The flags come from currentAction at delivery time, so the action
                        // recorded by the latest loadData decides how the result is counted.
                        callback.onSuccess(currentAction == LoadAction.ACTION_LOADMORE, currentAction == LoadAction.ACTION_INIT);
                    } else {
                        callback.onError(AppException.wrap(new RuntimeException("get data fail")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("这个捕获主要是因为下拉刷新还没有完成的时候，用户点击返回按键会崩溃:" + e.getMessage());
                    callback.onError(e);
                }
            }
        };
        viewModel.getLiveData().observe(this, observer);
    }

    @Override
    public void onAttach(Activity activity) {
        // Set before super.onAttach and later passed to the ViewModel by setupViewModelParams.
        this.fromMain = activity instanceof Main;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, so the same instance is returned for this
        // fragment's scope. The cast to V is unchecked.
        viewModel = (V) ViewModelProviders.of(BasePullRefreshViewModelFragment.this).get(getViewModelClass());
    }

    /**
     * On the first call the order matters: setupViewModelParams and initViewModel need the
     * ViewModel from onCreate, initView needs rootView, and bindEvents runs last, once views and
     * model exist. Later calls only detach the cached view.
     */
    protected void inflateView(LayoutInflater inflater, @LayoutRes int layoutResId, @NonNull ViewGroup container) {
        if (this.rootView != null) {
            ViewParent parent = this.rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.rootView);
            }
        } else {
            this.rootView = inflater.inflate(layoutResId, container, false);
            // xUtils injects this fragment's annotated fields and views.
            x.view().inject(BasePullRefreshViewModelFragment.this, inflater, container);
            initAdapter();
            setupViewModelParams();
            initView();
            initViewModel();
            bindEvents();
        }
    }

    /**
     * 请求加载数据
     *
     * @param pageIndex  页码
     * @param actionType 加载数据动作
     */
    protected void loadData(final int pageIndex, final LoadAction actionType) {
        synchronized (lock) {
            // 如果网络没连接显示网络连接错误
            if (!appContext.isNetworkConnected()) {
                ToastUtil.showToast(appContext, getResources().getString(R.string.network_not_connected), 3000);
                try {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    loadThread.interrupt();
                    loadThread = null;
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                    e.printStackTrace();
                }
            }
            // Recorded before the request so the observer can tell whether the result replaces or
            // extends the list.
            this.currentAction = actionType;
            viewModel.loadData(catId, cacheKey,pageIndex,pageSize,actionType);
        }
    }

    /**
     * 为不同类型的请求分派相关动作
     *
     * @param taskResult 加载到的数据
     * @param handler    数据处理类，根据当前的加载动作调用不同的方法
     */
    private void dispatchData(E taskResult, DataHandler handler) {
        // INIT, REFRESH and SCROLL_TAB replace the list and bind position 0. LOADMORE appends and
        // binds the current pageIndex, and other actions are ignored. Because this runs before
        // onSuccess increments the page, a load-more of page 1 calls onBindItem(1, data) and only
        // then moves pageIndex to 2.
        switch (this.currentAction) {
            case ACTION_INIT:
            case ACTION_REFRESH:
            case ACTION_SCROLL_TAB:
                if (null != taskResult) {
                    handler.replaceData(taskResult);
                    onBindItem(0, taskResult);
                }
                break;
            case ACTION_LOADMORE:
                if (null != taskResult) {
                    handler.appendData(taskResult);
                    onBindItem(pageIndex, taskResult);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Each step is wrapped so that a missing thread or adapter does not stop the rest of
            // the teardown.
            loadThread.interrupt();
            loadThread = null;
        } catch (Exception ignore) {
        }
        try{
            cachedItems.clear();
            items.clear();
            // Every image URL the adapter recorded is evicted from Fresco's caches, and the set is
            // then cleared.
            Set<String> decodedImageSet = dataSource.imageUrls;
            for (String url : decodedImageSet) {
                Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
            }
            decodedImageSet.clear();
        }catch(Exception e){

        }
    }
    @Override
    public void refreshUIOrData() {
        super.refreshUIOrData();
        // Auto-refresh starts only when no refresh or load-more is running, the network is up and
        // the cache for cacheKey has expired.
        if(refreshLayout.getState() != RefreshState.Refreshing && refreshLayout.getState() != RefreshState.Loading) {
            //自动刷新逻辑
            if (appContext.isNetworkConnected() && dataCache.isExpired(cacheKey)) {
                LogUtil.e("执行自动刷新"+cacheKey);
                refreshLayout.autoRefresh();
            }
        }
    }
}
