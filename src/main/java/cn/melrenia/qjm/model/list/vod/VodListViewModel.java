/*
 * Loads the on-demand list under the action json|vodlist and parses the answer into a VodItem. A
 * subclass can override getAction to load another list and still use this parsing.
 */
package cn.melrenia.qjm.model.list.vod;

import cn.melrenia.qjm.bean.media.vod.VodCategory;
import cn.melrenia.qjm.bean.media.vod.VodItem;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * The view model of an on-demand list and its categories.
 */
public class VodListViewModel extends BaseListViewModel<VodItem> {

    @Override
    protected String getAction() {
        return "json|vodlist";
    }

    @Override
    protected VodItem parse(JSONObject json) {
        VodItem result = new VodItem();
        // Both arrays are read with the VodCategory constructor: data into the item's own list,
        // and categories into the list of its categories.
        ApiResult.read(json.optJSONArray("data"), VodCategory::new, result.getList());
        ApiResult.read(json.optJSONArray("categories"), VodCategory::new, result.getCategories().getList());
        return result;
    }
}
