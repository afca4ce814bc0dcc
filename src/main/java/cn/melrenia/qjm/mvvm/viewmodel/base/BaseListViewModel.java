package cn.melrenia.qjm.mvvm.viewmodel.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.melrenia.qjm.model.BaseModel;
import cn.melrenia.qjm.net.request.AreaConfig;
import cn.melrenia.qjm.ui.base.LoadAction;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The view model of a paged list: loads a page through its model on a worker thread and posts it
 * to its live data, or null when it failed. The first page is cached under the list's key; a first
 * load (ACTION_INIT) takes the cache, the others ask the service.
 *
 * @param <E> the page
 */
public abstract class BaseListViewModel<E> extends ViewModel {
    protected BaseModel model;
    protected boolean fromMain;
    protected boolean isIndex;
    protected AreaConfig areaConfig;
    protected String extApiUrl;
    private final MutableLiveData<E> liveData = new MutableLiveData<>();

    public void setModel(BaseModel model) {
        this.model = model;
    }

    public BaseListViewModel<E> setFromMain(boolean fromMain) {
        this.fromMain = fromMain;
        return this;
    }

    public BaseListViewModel<E> setIndex(boolean isIndex) {
        this.isIndex = isIndex;
        return this;
    }

    public BaseListViewModel<E> setAreaConfig(AreaConfig areaConfig) {
        this.areaConfig = areaConfig;
        return this;
    }

    public BaseListViewModel<E> setExtApiUrl(String extApiUrl) {
        this.extApiUrl = extApiUrl;
        return this;
    }

    public MutableLiveData<E> getLiveData() {
        return liveData;
    }

    /** The service's action that answers this list. */
    protected abstract String getAction();

    /** Adds what this list's query asks beside its page. */
    protected void addQuery(Map<String, Object> query) {
    }

    /** The page in the service's answer. */
    protected abstract E parse(JSONObject json);

    public void loadData(final int catId, final String cacheKey, final int pageIndex, final int pageSize, final LoadAction action) {
        // The request runs on its own thread to keep it off the main thread. For the same reason
        // results go out through postValue, since setValue may only be called on the main thread.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> query = new HashMap<>();
                query.put("catid", catId);
                query.put("page", pageIndex);
                query.put("pagesize", pageSize);
                // Subclass parameters go in after catid, page and pagesize, into the same map, so
                // a subclass can also replace any of those three.
                addQuery(query);
                try {
                    // Only page 0 passes the cache key, so later pages are never cached. The last
                    // flag is false only for ACTION_INIT, the one load that may take the cached
                    // first page.
                    JSONObject json = model.request(pageIndex == 0 ? cacheKey : null, getAction(), query, action != LoadAction.ACTION_INIT);
                    // A null answer and any exception both post null, so observers must read a
                    // null page as a failed load.
                    liveData.postValue(json == null ? null : parse(json));
                } catch (Exception e) {
                    LogUtil.e("加载列表失败：" + e.getMessage());
                    liveData.postValue(null);
                }
            }
        }.start();
    }
}
