/*
 * Builds SweetAlertDialogs of the library's types through one create helper, which sets the title,
 * the message and, when given, the confirm listener. None of the dialogs are shown here. The
 * confirm and prompt variants add a cancel button, and the progress dialog cannot be cancelled.
 * The auto-close dialog schedules its own dismissal on the main thread.
 */
package cn.melrenia.qjm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The app's dialogs, all SweetAlertDialogs; the caller shows them.
 */
public class DialogUtil {

    private static SweetAlertDialog create(Context context, int type, String title, String message,
                                           SweetAlertDialog.OnSweetClickListener confirm) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        // Without a confirm listener the dialog keeps the library's default confirm behaviour.
        if (confirm != null) {
            dialog.setConfirmClickListener(confirm);
        }
        return dialog;
    }

    public static SweetAlertDialog createWarningDialog(Context context, String title, String message,
                                                       SweetAlertDialog.OnSweetClickListener confirm) {
        return create(context, SweetAlertDialog.WARNING_TYPE, title, message, confirm);
    }

    public static SweetAlertDialog createErrorDialog(Context context, String title, String message,
                                                     SweetAlertDialog.OnSweetClickListener confirm) {
        return create(context, SweetAlertDialog.ERROR_TYPE, title, message, confirm);
    }

    /** Asks to go on (confirm) or not (cancel). */
    public static SweetAlertDialog createConfirmDialog(Context context, String title, String message,
                                                       SweetAlertDialog.OnSweetClickListener confirm,
                                                       SweetAlertDialog.OnSweetClickListener cancel) {
        SweetAlertDialog dialog = create(context, SweetAlertDialog.WARNING_TYPE, title, message, confirm);
        // Setting the cancel text shows a cancel button; a null cancel listener leaves its
        // handling to the library's default.
        dialog.setCancelText("取消");
        dialog.setCancelClickListener(cancel);
        return dialog;
    }

    public static SweetAlertDialog createConfirmDialog(Context context, String title, String message,
                                                       SweetAlertDialog.OnSweetClickListener confirm) {
        // Same as the five-argument form with no cancel listener.
        return createConfirmDialog(context, title, message, confirm, null);
    }

    /** Asks a question whose confirmation runs the listener; cancel only closes it. */
    public static SweetAlertDialog createPromptDialog(Context context, String title, String message,
                                                      SweetAlertDialog.OnSweetClickListener confirm) {
        SweetAlertDialog dialog = create(context, SweetAlertDialog.NORMAL_TYPE, title, message, confirm);
        dialog.setCancelText("取消");
        return dialog;
    }

    public static SweetAlertDialog createProgressDialog(Context context, String message) {
        // The message is used as the title, and there is no content text.
        SweetAlertDialog dialog = create(context, SweetAlertDialog.PROGRESS_TYPE, message, null, null);
        // Not cancellable, so the back key leaves it up; the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    /** A message that closes itself after the given time. */
    public static SweetAlertDialog createAutoCloseDialog(Context context, String title, String message, int millis) {
        final SweetAlertDialog dialog = create(context, SweetAlertDialog.NORMAL_TYPE, title, message, null);
        // The delay counts from creation, not from show. For example, 2000 closes the dialog two
        // seconds after it was created, if it has been shown by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing check skips a dialog that is already closed or was never shown, so
                // nothing is dismissed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, millis);
        return dialog;
    }
}
