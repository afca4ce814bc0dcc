/*
 * Reads a special topic from JSON: banner and introduction as text, empty when missing, and the
 * "items" array as SpecialItem objects through ApiResult.read.
 */
package cn.melrenia.qjm.bean.entity;

import cn.melrenia.qjm.net.entity.base.ApiResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A special topic: its banner, its introduction and the items it lists.
 */
public class SpecialIssue {
    private final String banner;
    private final String introduction;
    /**
     * Filled only by the constructor; the getter returns this same list.
     */
    private final List<SpecialItem> specialItems = new ArrayList<>();

    public SpecialIssue(JSONObject json) {
        banner = json.optString("banner");
        introduction = json.optString("introduction");
        ApiResult.read(json.optJSONArray("items"), SpecialItem::new, specialItems);
    }

    public String getBanner() {
        return banner;
    }

    public String getIntroduction() {
        return introduction;
    }

    public List<SpecialItem> getSpecialItems() {
        return specialItems;
    }
}
