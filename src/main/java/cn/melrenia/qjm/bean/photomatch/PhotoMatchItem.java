package cn.melrenia.qjm.bean.photomatch;

import org.json.JSONObject;

/**
 * A category of a contest's works, as the published list shows it.
 */
public class PhotoMatchItem extends PhotoMatch {
    private final int eventTypeId;

    public PhotoMatchItem(JSONObject json) {
        super(json);
        // A missing eventtypeid reads as 0.
        eventTypeId = json.optInt("eventtypeid");
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    @Override
    public String toString() {
        // Only the title, without the author that PhotoMatch adds.
        return getTitle();
    }
}
