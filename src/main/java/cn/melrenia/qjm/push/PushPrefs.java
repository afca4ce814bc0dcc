package cn.melrenia.qjm.push;

import android.content.Context;

/**
 * Whether this device is bound to the push service.
 */
public class PushPrefs {

    public static void setBindState(Context context, boolean bound) {
        // apply() updates the in-memory value at once and writes to disk later without blocking.
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putBoolean("bound", bound).apply();
    }
}
