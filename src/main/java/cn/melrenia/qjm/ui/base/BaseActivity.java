package cn.melrenia.qjm.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.cache.DataCache;
import cn.melrenia.qjm.ui.Main;
import cn.melrenia.qjm.util.ToastUtil;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    public AppContext appContext;
    protected FragmentManager fm;
    public DataCache dataCache;
    private boolean needNetworkTip = true;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so appContext, fm and dataCache are set before
        // their own setup runs.
        appContext = AppContext.getInstance();
        fm = getSupportFragmentManager();
        dataCache = appContext.getDataCache();
    }

    /** Whether the screen tells when it is shown without network. */
    protected void setNeedNetWorkConnectionTip(boolean need) {
        needNetworkTip = need;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so the tip shows again each time the screen comes back
        // while offline.
        if (needNetworkTip && !appContext.isNetworkConnected()) {
            ToastUtil.showToast(this, cn.melrenia.qjm.R.string.network_not_connected);
        }
    }

    /** Loads the item of a detail screen, again from the service when isRefresh. */
    protected void initData(int id, boolean isRefresh, String updateDate) {
    }

    /** Opened from outside the app (a notification), so back leads to the launcher. */
    protected boolean isExOpen() {
        return getIntent().getBooleanExtra("ex", false);
    }

    protected void returnMain(Activity activity) {
        // CLEAR_TOP closes whatever sits above an existing launcher in the task instead of
        // stacking a second one. The given activity is then finished.
        activity.startActivity(new Intent(activity, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    /** Asks for the permissions, telling why when rationale is set, and answers the callback. */
    public void requestPermission(final PermissionCallback callback, String message, boolean rationale, String... permissions) {
        // The callback gets exactly one answer per check. The list of denied permissions is
        // dropped.
        TedPermission.Builder builder = TedPermission.with(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                callback.onGranted();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                callback.onDenied();
            }
        });
        // Without rationale, the message is not used.
        if (rationale) {
            builder.setRationaleMessage(message);
        }
        // Nothing is asked until check() runs, so every setting must come before it.
        builder.setPermissions(permissions).check();
    }
}
