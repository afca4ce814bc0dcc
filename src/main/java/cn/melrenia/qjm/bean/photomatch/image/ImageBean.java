package cn.melrenia.qjm.bean.photomatch.image;

import cn.melrenia.qjm.bean.photomatch.PhotoMatch;

import org.json.JSONObject;

/**
 * A picture of the contest shown in a list, and the work it belongs to.
 */
public class ImageBean extends PhotoMatch {

    public ImageBean(JSONObject json) {
        super(json);
    }

    /** The work the picture belongs to. */
    public PhotoMatch getPhotoInfo() {
        // The picture and its work are one object, so this returns itself.
        return this;
    }
}
