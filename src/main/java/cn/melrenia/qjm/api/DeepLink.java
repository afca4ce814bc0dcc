package cn.melrenia.qjm.api;

import android.content.Intent;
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
        // Only a leading dot joins the app's package, so ".home.MainActivity" becomes
        // "cn.melrenia.qjm.home.MainActivity".
        DeepLink link = new DeepLink(activity.startsWith(".") ? "cn.melrenia.qjm" + activity : activity);
        // Every other parameter becomes an extra, once per name; a repeated name keeps its first
        // value.
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("activity")) {
                link.params.put(name, uri.getQueryParameter(name));
            }
        }
        return link;
    }

    /** Puts a parameter as the screens read it: a whole number as an int, anything else as text. */
    public static void putExtra(Intent intent, String key, String value) {
        // At most nine digits, so every match fits an int and parseInt cannot overflow:
        // "123456789" goes in as an int, "1234567890" as text. A null value goes in as text.
        if (value != null && value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    public String getClassName() {
        return className;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
