package cn.melrenia.qjm.api;

import android.net.Uri;

import cn.melrenia.qjm.AppException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A link into one of the app's screens: its {@code activity} parameter names the screen (a class
 * name, relative to the app's package when it starts with a dot) and the other parameters are the
 * screen's extras.
 */
public class DeepLink {
    private final String className;
    private final Map<String, String> params = new LinkedHashMap<>();

    private DeepLink(String className) {
        this.className = className;
    }

    public static DeepLink parse(String url) throws AppException {
        Uri uri = Uri.parse(url.trim());
        String activity = uri.getQueryParameter("activity");
        if (activity == null || activity.isEmpty()) {
            throw new AppException("不是应用内的链接: " + url, null);
        }
        DeepLink link = new DeepLink(activity.startsWith(".") ? "cn.melrenia.qjm" + activity : activity);
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("activity")) {
                link.params.put(name, uri.getQueryParameter(name));
            }
        }
        return link;
    }

    public String getClassName() {
        return className;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
