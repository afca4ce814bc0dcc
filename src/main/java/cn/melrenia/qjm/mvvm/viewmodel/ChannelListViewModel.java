/*
 * Loads the live channel list under the action json|channellist. Each element of the answer's data
 * array becomes a ChannelItem, collected in the list of a new ChannelListResult, which the base
 * list view model then receives.
 */
package cn.melrenia.qjm.mvvm.viewmodel;

import cn.melrenia.qjm.bean.media.ChannelItem;
import cn.melrenia.qjm.bean.media.ChannelListResult;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;
import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

/**
 * The view model of a live channel list.
 */
public class ChannelListViewModel extends BaseListViewModel<ChannelListResult> {

    @Override
    protected String getAction() {
        return "json|channellist";
    }

    @Override
    protected ChannelListResult parse(JSONObject json) {
        ChannelListResult result = new ChannelListResult();
        ApiResult.read(json.optJSONArray("data"), ChannelItem::new, result.getList());
        return result;
    }
}
