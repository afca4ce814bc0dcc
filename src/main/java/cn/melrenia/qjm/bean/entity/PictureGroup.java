package cn.melrenia.qjm.bean.entity;

import cn.melrenia.qjm.bean.news.NewsInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture group: its article and its pictures in order.
 */
public class PictureGroup extends NewsInfo {
    private final String description;
    private final List<PictureItem> pictures = new ArrayList<>();

    public PictureGroup(JSONObject json) {
        super(json);
        description = json.optString("description");
        JSONArray array = json.optJSONArray("pictures");
        for (int i = 0; array != null && i < array.length(); i++) {
            pictures.add(new PictureItem(array.optJSONObject(i)));
        }
    }

    public String getDescription() {
        return description;
    }

    public List<PictureItem> getPictures() {
        return pictures;
    }

    public int getPictureCount() {
        return pictures.size();
    }

    public String getResult() {
        return getNotice();
    }
}
