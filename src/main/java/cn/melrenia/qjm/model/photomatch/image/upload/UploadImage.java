/*
 * The service's answer for one uploaded picture: its name, the address where it was stored, and
 * whether the upload succeeded.
 */
package cn.melrenia.qjm.model.photomatch.image.upload;

import org.json.JSONObject;

/**
 * The service's answer on one uploaded picture.
 */
public class UploadImage {
    private final String name;
    private final String url;
    private final boolean success;

    public UploadImage(JSONObject json) {
        name = json.optString("name");
        url = json.optString("url");
        // Only a success value of exactly 1 counts; a missing key reads as 0, which means false.
        success = json.optInt("success") == 1;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }
}
