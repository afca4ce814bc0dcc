package cn.melrenia.qjm.model.photomatch.image;

import cn.melrenia.qjm.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * A picture picked for upload to a contest, and how far its upload has come. Two are the same when
 * their paths are.
 */
public class PhotoItem {
    /** The largest picture the contest takes. */
    public static final long MAX_SIZE = 10 * 1024 * 1024;

    private final String suffix;
    private String path;
    private final long size;
    private String url;
    private boolean uploaded;
    private boolean descUploaded;

    public PhotoItem(String suffix, String path, long size, int state) {
        // Lower-casing lets "JPG" and "Png" count as valid. A null suffix becomes "", which never
        // does.
        this.suffix = suffix == null ? "" : suffix.toLowerCase();
        this.path = path;
        this.size = size;
    }

    /** A JPEG or PNG picture of at most MAX_SIZE. */
    public boolean isValid() {
        // A 0-byte file is rejected, and so is one of 10485761 bytes.
        return (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png")) && size > 0 && size <= MAX_SIZE;
    }

    /** The description the service files the uploaded pictures under, in their order. */
    public static String buildDescription(List<PhotoItem> images, int matchId, int uid) throws AppException {
        // No pictures give an empty string, not an empty JSON object.
        if (images.isEmpty()) {
            return "";
        }
        try {
            JSONArray list = new JSONArray();
            for (PhotoItem image : images) {
                // Android's JSONObject.put drops the key when the value is null, so a picture not
                // yet given a url has no "url" entry.
                list.put(new JSONObject().put("name", image.getName()).put("url", image.url));
            }
            // For example {"matchid":3,"uid":7,"images":[{"name":"a.jpg","url":…}]}, with the
            // images in list order.
            return new JSONObject().put("matchid", matchId).put("uid", uid).put("images", list).toString();
        } catch (JSONException e) {
            throw AppException.wrap(e);
        }
    }

    public String getName() {
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isDescUploaded() {
        return descUploaded;
    }

    public void setDescUploaded(boolean descUploaded) {
        this.descUploaded = descUploaded;
    }

    /**
     * Equality and the hash follow the path, which setPath can change.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && ((PhotoItem) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
