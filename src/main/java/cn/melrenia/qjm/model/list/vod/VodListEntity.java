package cn.melrenia.qjm.model.list.vod;

import cn.melrenia.qjm.bean.media.vod.VodCategory;
import cn.melrenia.qjm.bean.media.vod.VodItem;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view model of an on-demand list and its categories.
 */
public class VodListEntity extends BaseListAdapter<VodItem> {

    @Override
    protected String getAction() {
        return "json|vodlist";
    }

    @Override
    protected VodItem parse(JSONObject json) {
        VodItem result = new VodItem();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            result.getList().add(new VodCategory(data.optJSONObject(i)));
        }
        JSONArray categories = json.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            result.getCategories().getList().add(new VodCategory(categories.optJSONObject(i)));
        }
        return result;
    }
}
