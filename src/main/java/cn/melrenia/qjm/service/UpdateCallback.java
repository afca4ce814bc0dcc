/*
 * Turns the end of an update download into what the user sees: a downloaded package goes to the
 * system installer, and a failure becomes a long toast carrying the message.
 */
package cn.melrenia.qjm.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * What follows an update download: the installer for the downloaded package, or the failure.
 */
public class UpdateCallback {
    private final Context context;

    public UpdateCallback(Context context) {
        this.context = context;
    }

    public void onDownloaded(File apk) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // The held context may not be an activity, and starting an activity from a non-activity
        // context needs this flag.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    public void onFailed(String message) {
        Toast.makeText(context, "更新下载失败：" + message, Toast.LENGTH_LONG).show();
    }
}
