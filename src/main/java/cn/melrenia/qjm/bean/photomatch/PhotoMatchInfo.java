package cn.melrenia.qjm.bean.photomatch;

import cn.melrenia.qjm.bean.common.list.ApiResult;

import org.json.JSONObject;

/**
 * A photo contest with a page of its works: its title, picture, description, rule and dates.
 */
public class PhotoMatchInfo extends ApiResult<PhotoMatch> {

    /** The contest's picture and description. */
    public static class Match {
        private final String thumb;
        private final String desc;

        Match(JSONObject json) {
            thumb = json.optString("thumb");
            desc = json.optString("desc");
        }

        public String getThumb() {
            return thumb;
        }

        public String getDesc() {
            return desc;
        }
    }

    private int id;
    private String title;
    private String rule;
    private int state;
    private Match match;

    /**
     * A contest with no works; title, rule and match stay null.
     */
    public PhotoMatchInfo() {
    }

    public PhotoMatchInfo(JSONObject json) {
        super(json, PhotoMatch::new);
        // The contest's own fields come from the nested "match" object, which must be present; the
        // works come from the top-level data array.
        JSONObject contest = json.optJSONObject("match");
        id = contest.optInt("id");
        title = contest.optString("title");
        rule = contest.optString("rule");
        state = contest.optInt("state");
        match = new Match(contest);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRule() {
        return rule;
    }

    public Match getMatch() {
        return match;
    }

    /** The state the service gives: -1 not started, 0 running, 1 ended. */
    public boolean isNotStarted() {
        return state < 0;
    }

    /**
     * Any positive state counts as ended; 0 is neither ended nor not started.
     */
    public boolean isEnded() {
        return state > 0;
    }

    /** The row that heads a search result: the contest itself. */
    public PhotoMatch getHeaderItem() {
        try {
            // A work built from the contest's id and title with an empty author, so its toString
            // reads "title - ".
            return new PhotoMatch(new JSONObject().put("id", id).put("title", title).put("author", ""));
        } catch (org.json.JSONException e) {
            // put throws only for a null key or a non-finite number, and neither can occur here.
            throw new IllegalStateException(e);
        }
    }
}
