/*
 * Loads a channel's play list under the action json|playlist. The isvideo query flag, set through
 * setVideo before loading, chooses between the video and the radio list. Parsing wraps each
 * element of the data array in a PlayItem and selects the one marked playing.
 */
package cn.melrenia.qjm.mvvm.viewmodel;

import cn.melrenia.qjm.bean.media.play.PlayItem;
import cn.melrenia.qjm.bean.media.play.PlayListResult;
import cn.melrenia.qjm.mvvm.viewmodel.base.BaseListViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The view model of a channel's play list, radio or TV; the programme on air is selected.
 */
public class PlayListViewModel extends BaseListViewModel<PlayListResult<PlayItem>> {
    private boolean video;

    public void setVideo(boolean video) {
        this.video = video;
    }

    @Override
    protected String getAction() {
        return "json|playlist";
    }

    @Override
    protected void addQuery(Map<String, Object> query) {
        // Sent as 1 or 0; the default, false, sends 0.
        query.put("isvideo", video ? 1 : 0);
    }

    @Override
    protected PlayListResult<PlayItem> parse(JSONObject json) {
        PlayListResult<PlayItem> result = new PlayListResult<>();
        JSONArray data = json.optJSONArray("data");
        // A missing data array leaves the list empty.
        for (int i = 0; data != null && i < data.length(); i++) {
            result.getList().add(new PlayItem(data.optJSONObject(i)));
            // When several items are marked playing, the last one is selected; when none is, the
            // selected index stays at whatever PlayListResult starts with.
            if (data.optJSONObject(i).optBoolean("playing")) {
                result.setSelectedIndex(i);
            }
        }
        return result;
    }
}
