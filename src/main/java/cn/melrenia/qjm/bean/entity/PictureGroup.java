/*
 * Extends the news item read from the same JSON object with a description and with the pictures of
 * the "pictures" array, one PictureItem per element, in array order.
 */
package cn.melrenia.qjm.bean.entity;

import cn.melrenia.qjm.bean.news.NewsInfo;
import cn.melrenia.qjm.net.entity.base.ApiResult;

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
        ApiResult.read(json.optJSONArray("pictures"), PictureItem::new, pictures);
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

    /**
     * The result text is the notice field that NewsInfo reads.
     */
    public String getResult() {
        return getNotice();
    }
}
