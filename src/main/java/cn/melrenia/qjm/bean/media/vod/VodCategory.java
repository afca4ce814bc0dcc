package cn.melrenia.qjm.bean.media.vod;

import cn.melrenia.qjm.bean.item.MatchItem;

import org.json.JSONObject;

/**
 * An on-demand programme or category, with its cover.
 */
public class VodCategory extends MatchItem {
    private final String cover;

    public VodCategory(JSONObject json) {
        super(json);
        // cover is empty, not null, when absent; other fields come from MatchItem.
        cover = json.optString("cover");
    }

    public String getCover() {
        return cover;
    }
}
