package cn.melrenia.qjm.bean.entity;

import cn.melrenia.qjm.bean.news.NewsInfo;

import org.json.JSONObject;

/**
 * An item listed in a special topic.
 */
public class SpecialItem extends NewsInfo {

    /**
     * Reads only the fields that NewsInfo reads.
     */
    public SpecialItem(JSONObject json) {
        super(json);
    }
}
