package cn.melrenia.qjm.net.request;

import org.json.JSONObject;

/**
 * A list's county-area settings, given as JSON in the "xsqconfig" extra: whether to show the
 * area, and its remote address and local folder.
 */
public class AreaConfig {
    private boolean displayArea;
    private String remoteUrl = "";
    private String localDir = "";

    public static AreaConfig parse(String json) {
        AreaConfig config = new AreaConfig();
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            object = new JSONObject();
        }
        config.displayArea = object.optBoolean("display_xsq_area");
        // optString gives "" for a missing key, so neither address is ever null.
        config.remoteUrl = object.optString("xsq_remote_url");
        config.localDir = object.optString("xsq_local_dir");
        return config;
    }

    public boolean isDisplayArea() {
        return displayArea;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getLocalDir() {
        return localDir;
    }
}
