package cn.melrenia.qjm.bean.common.list;

import cn.melrenia.qjm.net.entity.base.ApiResult.Factory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a list of the photo contest service; its count is what the loader reports.
 */
public class ApiResult<T> {
    protected final List<T> items = new ArrayList<>();

    /**
     * An empty page with no items, so getCount is 0.
     */
    public ApiResult() {
    }

    /** The page of the answer's "data" array, each item made by the factory. */
    public ApiResult(JSONObject json, Factory<T> factory) {
        cn.melrenia.qjm.net.entity.base.ApiResult.read(json.optJSONArray("data"), factory, items);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The size of this page only, not of the whole list.
     */
    public int getCount() {
        return items.size();
    }
}
