/*
 * The application object, reached through getInstance once onCreate has run: it starts xUtils and
 * Fresco, then applies the stored day/night mode. Settings, the push channel, the city and the
 * logged-in user are kept in the private preferences file "qjm". User fields share the "user."
 * prefix so clearLoginInfo can remove them together, and a stored uid above -1 is what marks
 * someone as logged in. The playlist manager is made on first request and shared by the whole
 * process.
 */
package cn.melrenia.qjm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatDelegate;

import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.cache.DataCache;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.ui.media.playlist.PlaylistManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.xutils.x;

import theme.ThemeConfig;

/**
 * The application: sets up xUtils and Fresco, and keeps the network state, the logged-in user
 * and the settings.
 */
public class AppContext extends Application {

    /** Role of the users who post as reporters. */
    public static final int ROLE_REPORTER = 2;

    /**
     * Set in onCreate; static helpers such as saveChannelId reach the preferences through it, so
     * they need onCreate to have run.
     */
    private static AppContext instance;
    /**
     * Made on the first getPlaylistManager call.
     */
    private static PlaylistManager playlistManager;

    private SharedPreferences preferences;
    private final DataCache dataCache = new DataCache();

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be set before applyDayNightMode below, which reads it.
        preferences = getSharedPreferences("qjm", Context.MODE_PRIVATE);
        x.Ext.init(this);
        // Fresco has to be set up before any SimpleDraweeView loads a picture, as loadImage does.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        applyDayNightMode();
    }

    /** The one playlist of the app's players. */
    public static synchronized PlaylistManager getPlaylistManager() {
        // The method is synchronized so two threads asking first still share one instance.
        if (playlistManager == null) {
            playlistManager = new PlaylistManager();
        }
        return playlistManager;
    }

    public DataCache getDataCache() {
        return dataCache;
    }

    /** Keeps the push channel this device is bound to. */
    public static void saveChannelId(String channelId) {
        instance.preferences.edit().putString("push.channel", channelId).apply();
    }

    public ThemeConfig.DayNightMode getDayNightMode() {
        // A missing key gives FOLLOW_SYS; a stored name that matches no mode makes valueOf throw.
        return ThemeConfig.DayNightMode.valueOf(preferences.getString("daynight", ThemeConfig.DayNightMode.FOLLOW_SYS.name()));
    }

    public void setDayNightMode(ThemeConfig.DayNightMode mode) {
        // Only stores the mode; applyDayNightMode must be called for it to take effect.
        preferences.edit().putString("daynight", mode.name()).apply();
    }

    /** Applies the stored day/night mode to the app's screens. */
    public void applyDayNightMode() {
        switch (getDayNightMode()) {
            case DAYLIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            // FOLLOW_SYS, and any mode not named above, follows the system setting.
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /** The user's settings. */
    public class Settings {
        /** How the contest rankings are ordered: 1 by likes. */
        public int getRankType() {
            // 1 when the setting was never stored.
            return preferences.getInt("rank.type", 1);
        }
    }

    public Settings getSettings() {
        // Each call makes a new view over the same preferences, so it reads the current values.
        return new Settings();
    }

    /** Whether lists may be shown from the data cache before the service answers. */
    public boolean isCacheEnabled() {
        return preferences.getBoolean("cache.enabled", true);
    }

    /** Shows the picture of that address, asked of the server the HTTP layer's setting names. */
    public void loadImage(SimpleDraweeView view, String url) {
        view.setImageURI(HttpClient.redirect(url));
    }

    public void saveCity(String city) {
        preferences.edit().putString("city", city).apply();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public UserInfo login(String account, String encryptedPwd) throws AppException {
        // Runs the request on the calling thread; any failure arrives as AppException.
        return ApiClient.login(account, encryptedPwd);
    }

    public void saveLoginInfo(UserInfo user) {
        // Writes all user fields in one apply; the uid written here is what isLogin checks.
        preferences.edit()
                .putInt("user.uid", user.getUid())
                .putInt("user.roleid", user.getRoleId())
                .putString("user.account", user.getAccount())
                .putString("user.password", user.getPassword())
                .putString("user.realname", user.getRealName())
                .putString("user.telephone", user.getTelephone())
                .putString("user.avatar", user.getAvatar())
                .putBoolean("user.remember", user.isRememberMe())
                .apply();
    }

    public void clearLoginInfo() {
        SharedPreferences.Editor editor = preferences.edit();
        // Drops only the user keys through one editor and leaves the other settings; once applied,
        // isLogin reports false.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("user.")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** The saved user; a guest, uid -1, when nobody is logged in. */
    public UserInfo getLoginUser() {
        UserInfo user = new UserInfo();
        // With no stored uid, the fresh UserInfo is returned as constructed.
        if (!isLogin()) {
            return user;
        }
        user.setUid(preferences.getInt("user.uid", -1));
        user.setRoleId(preferences.getInt("user.roleid", 0));
        user.setAccount(preferences.getString("user.account", null));
        user.setPassword(preferences.getString("user.password", null));
        user.setRealName(preferences.getString("user.realname", null));
        user.setTelephone(preferences.getString("user.telephone", null));
        user.setAvatar(preferences.getString("user.avatar", null));
        user.setRememberMe(preferences.getBoolean("user.remember", false));
        return user;
    }

    public boolean isLogin() {
        // A uid of 0 counts as logged in; only a missing key or a negative uid does not.
        return preferences.getInt("user.uid", -1) > -1;
    }

    public boolean isReporter(UserInfo user) {
        // Only role id 2 is a reporter; any other role id is not.
        return user.getRoleId() == ROLE_REPORTER;
    }
}
