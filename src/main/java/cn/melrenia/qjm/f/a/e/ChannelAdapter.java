package cn.melrenia.qjm.f.a.e;

import cn.melrenia.qjm.bean.media.ChannelItem;
import cn.melrenia.qjm.bean.media.ChannelListResult;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view model of a live channel list.
 */
public class ChannelAdapter extends BaseListAdapter<ChannelListResult> {

    @Override
    protected String getAction() {
        return "json|channellist";
    }

    @Override
    protected ChannelListResult parse(JSONObject json) {
        ChannelListResult result = new ChannelListResult();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            result.getList().add(new ChannelItem(data.optJSONObject(i)));
        }
        return result;
    }
}
