package cn.melrenia.qjm.f.a.f;

import cn.melrenia.qjm.bean.media.play.PlayItem;
import cn.melrenia.qjm.bean.media.play.PlayListResult;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view model of a channel's play list.
 */
public class PlayListViewModel extends BaseListAdapter<PlayListResult<PlayItem>> {

    @Override
    protected String getAction() {
        return "json|playlist";
    }

    @Override
    protected PlayListResult<PlayItem> parse(JSONObject json) {
        PlayListResult<PlayItem> result = new PlayListResult<>();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            result.getList().add(new PlayItem(data.optJSONObject(i)));
        }
        return result;
    }
}
