package cn.melrenia.qjm.api.response;

import org.json.JSONObject;

/**
 * A file the service stored: the name it was sent under and the address it is served at.
 */
public class UploadedFile {
    private final String fileName;
    private final String url;

    /**
     * Missing fields read as empty strings, never null, so an absent url is "".
     */
    public UploadedFile(JSONObject json) {
        fileName = json.optString("filename");
        url = json.optString("url");
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
