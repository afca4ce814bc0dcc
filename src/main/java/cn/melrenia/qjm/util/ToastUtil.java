package cn.melrenia.qjm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import cn.melrenia.qjm.ui.UserLogin;

import java.io.File;

/**
 * Toasts, and the openers of the app's screens that the other screens share.
 */
public class ToastUtil {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A toast shown long when the wanted time is over two seconds. */
    public static void showToast(Context context, String text, int millis) {
        Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void openLogin(Context context) {
        context.startActivity(new Intent(context, UserLogin.class));
    }

    /** Lets an editing screen shrink above the keyboard. */
    public static void setupActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** The extra as text, "0" when the Intent has none. */
    public static String getExtra(Intent intent, String key) {
        Bundle extras = intent.getExtras();
        return extras == null || extras.get(key) == null ? "0" : String.valueOf(extras.get(key));
    }

    /** Shows a picture of the device in the system's viewer. */
    public static void openImagePreview(Context context, String path, String thumb, String title, String summary, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path.startsWith("content:") ? Uri.parse(path) : Uri.fromFile(new File(path)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "没有可以查看图片的应用");
        }
    }
}
