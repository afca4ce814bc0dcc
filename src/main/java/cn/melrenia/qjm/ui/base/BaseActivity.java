package cn.melrenia.qjm.ui.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.melrenia.qjm.AppContext;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {

    protected AppContext appContext;
    protected FragmentManager fm;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        fm = getSupportFragmentManager();
    }

    /** Asks for the permissions, telling why when rationale is set, and answers the callback. */
    public void requestPermission(final PermissionCallback callback, String message, boolean rationale, String... permissions) {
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
        if (rationale) {
            builder.setRationaleMessage(message);
        }
        builder.setPermissions(permissions).check();
    }
}
