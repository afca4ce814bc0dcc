package cn.melrenia.qjm.api;

import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Addresses of the service and the calls the app core makes on it. The service's actions are
 * named "controller|action" and go to {@code index.php?m=api&c=controller&a=action}.
 */
public class ApiClient {

    public static final String PORTAL = "http://www.news-portal.example/index.php";

    public static String buildUrl(String base, String action, Map<String, Object> query) {
        // An action without "|" throws on parts[1]. "xml|login" gives c=xml&a=login.
        String[] parts = action.split("\\|");
        StringBuilder url = new StringBuilder(base).append("?m=api&c=").append(parts[0]).append("&a=").append(parts[1]);
        if (query != null) {
            for (Map.Entry<String, Object> e : query.entrySet()) {
                // Values are encoded and keys are not. A null value becomes the text "null".
                url.append('&').append(e.getKey()).append('=').append(android.net.Uri.encode(String.valueOf(e.getValue())));
            }
        }
        return url.toString();
    }

    /** The address of a link the service sent: absolute as it is, else relative to the portal. */
    public static String resolveUrl(String url) {
        url = url.trim();
        // Any colon counts as a scheme, so the address is taken as absolute.
        if (url.contains(":")) {
            return url;
        }
        return PORTAL.substring(0, PORTAL.lastIndexOf('/') + 1) + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** Checks an account and its encrypted password with the service. */
    public static UserInfo login(final String account, final String encryptedPwd) throws AppException {
        try {
            String xml = HttpClient.requestSync(HttpClient.buildParams(buildUrl(PORTAL, "xml|login", null), null,
                    new HashMap<String, Object>() {
                        {
                            put("account", account);
                            put("password", encryptedPwd);
                        }
                    }), String.class);
            return UserInfo.parse(xml);
        } catch (Throwable e) {
            // Every failure, runtime errors included, reaches the caller as an AppException.
            throw AppException.wrap(e);
        }
    }
}
