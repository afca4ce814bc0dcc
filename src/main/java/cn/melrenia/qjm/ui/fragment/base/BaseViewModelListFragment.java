package cn.melrenia.qjm.ui.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.mvvm.viewmodel.PlayListViewModel;
import cn.melrenia.qjm.net.request.AreaConfig;
import cn.melrenia.qjm.net.entity.base.ApiResult;
import cn.melrenia.qjm.net.entity.base.DataResult;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BasePullRefreshViewModelFragment;

import org.xutils.common.util.LogUtil;

/**
 * Base for list fragments fed by a view model: items holds freshly loaded rows, cachedItems holds
 * rows read from cache, and every load is dropped unless it belongs to this fragment's catId.
 */
public abstract class BaseViewModelListFragment<T extends ApiResult,E extends DataResult<T>,V extends BaseListViewModel,A extends BaseItemAdapter<T>>
        extends BasePullRefreshViewModelFragment<T,E,V,A>   {

    protected boolean autoRefreshEnabled=true;//刷新功能是否开启

    public int autoRefreshInterval=5000;//刷新间隔5秒钟

    public Handler refreshHandler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            refreshUIOrData();
            sendEmptyMessageDelayed(1, autoRefreshInterval);
        }
    };
    @Override
    protected void bindEvents() {
        observeViewModel(new ListLoadCallback(this), new DataHandler() {
            @Override
            protected void appendData(E data) {
                // Cached and fresh results both carry the current catId, so setCachedData and
                // setPageData filter by their own id check.
                setCachedData(catId,data);
            }
            @Override
            protected void replaceData(E data) {
                setPageData(catId,data);
            }

        });
    }

    protected void setupItemClick(){
        dataSource.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag == null) return;
                // A tag that points at a row that is not an ApiResult throws ClassCastException
                // here; the click is then ignored and not allowed to crash.
                ApiResult item=null;
                try {
                    item = dataSource.getItem((int)tag);
                }catch(ClassCastException ex){
                    ex.printStackTrace();
                    LogUtil.e( "该条目无法点击，主要是防止点击到了县市区背景条而崩溃."+ex.getMessage());
                    return;
                }
                if (item==null) return;
                ToastUtil.openItem(getActivity(), item);
            }
        });
    }
    /**
     * 初始化缓存key
     */
    @Override
    protected void initAdapter() {
        // The key depends on catId, so initAdapter must run after onCreate has read "logicID";
        // otherwise every fragment shares the key for id 0.
        cacheKey="newslist_"+catId+"_index_0";
        LogUtil.e("cacheKey--------->" + cacheKey);
    }

    /**
     * 创建列表适配器
     */
    protected abstract A createAdapter();

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        super.initView();
        // The adapter must exist before setupItemClick, which registers the click listener
        // on it.
        dataSource=createAdapter();
        recyclerView.setAdapter(dataSource);
        setupItemClick();
    }

    /**
     * 获取Fragment参数
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if (bundle!=null) {
            // Without arguments catId, areaConfig and extApiUrl keep their defaults, and the log
            // line below is skipped.
            catId = bundle.getInt("logicID");
            isIndex=bundle.getBoolean("isIndex",false);
            position=bundle.getInt("postion",0);
            areaConfig= AreaConfig.parse(bundle.getString("xsqconfig",""));
            extApiUrl=bundle.getString("exapi","");
            LogUtil.e("bundle-------> isindex:"+isIndex+",cid:"+catId+",extApiUrl:"+extApiUrl+",display_xsq_area:" +areaConfig.isDisplayArea()+",xsq_remote_url:"+areaConfig.getRemoteUrl()+",xsq_local_dir:"+areaConfig.getLocalDir());
        }else{
            LogUtil.e("fragment 被销毁，而没有获取到恢复的参数");
        }
    }

    /**
     * 设置fragment关联的布局文件
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return Fragment所在View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(inflater,R.layout.frame_main_news,container);
        return rootView;
    }


    /**
     * Fragment 加入、展现以后
     */
    @Override
    public void onResume() {
        super.onResume();
        // Pending messages are cleared first so that repeated resumes never queue more than one
        // delayed refresh.
        refreshHandler.removeCallbacksAndMessages(null);
        if (autoRefreshEnabled)
             refreshHandler.sendEmptyMessageDelayed(1, autoRefreshInterval);
    }

    @Override
    public void onStop() {
        // Removing callbacks before super.onStop keeps a delayed refresh from firing after the
        // fragment is stopped.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * 重新进入或不在ViewPager中时，在onViewCreated中加载数据
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only re-entered fragments or ones outside a ViewPager load here; pager pages load when
        // they become visible.
        if (isRenter || !isInViewPagerFragment) {
            if (isVisible()) {
                initData();
            }else{
                // In this branch isVisible() is already false, so only a hidden fragment returns
                // early.
                if (isHidden() || isVisible()) return;
                LogUtil.e("onViewCreated---------> initData() excute!");
                initData();
            }
        }
    }

    /**
     * Fragment 显示、隐藏
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser){
            // Hiding cancels the pending refresh; showing it again schedules one after
            // autoRefreshInterval, 5000 ms by default.
            refreshHandler.removeCallbacksAndMessages(null);

        }else{
            if (autoRefreshEnabled)
                refreshHandler.sendEmptyMessageDelayed(1, autoRefreshInterval);
        }
    }

    /**
     * 返回视图模型的类型
     */
    @Override
    protected  Class getViewModelClass(){
        return PlayListViewModel.class;
    }

    /**
     * 数据加载完成后更新列表
     */
    protected void loadData(boolean isRefresh,boolean isSet) {
        updateAdapter(isRefresh);
        if (isRefresh) {
            LogUtil.e("正在执行loadmore操作");
        } else {
            // For a first load, refresh is triggered only when both appContext.isNetworkConnected() and
            // dataCache.isExpired(cacheKey) are true.
            if (appContext.isNetworkConnected() && dataCache.isExpired(cacheKey))
                refreshLayout.autoRefresh();
        }
        dataSource.notifyDataSetChanged();//更新数据
    }

    /**
     * 缓存数据加载完成后保存到缓存列表
     * @param id
     * @param data
     */
    protected  void setCachedData(int id,E data){
        if (id!=catId) return;
        // An empty or null cached result leaves both lists untouched, so the fresh data already
        // shown stays in place.
        if (data == null||StringUtil.isEmpty(data.getList()))return;
        items.clear();
        cachedItems.clear();
        cachedItems.addAll(data.getList());
    }

    protected void updateAdapter(boolean isRefresh){
        if (!isRefresh) {
            dataSource.setData(items);
        } else {
            dataSource.addData(cachedItems);
        }
    }

    /**
     * 新数据加载完成后更新当前页面数据
     * @param id
     * @param data
     */
    protected  void setPageData(int id,E data){
        if (id!=catId) return;
        items.clear();
        cachedItems.clear();
        // data is used without a null check, unlike setCachedData.
        items.addAll(data.getList());//更新当前页面数据
    }
}
