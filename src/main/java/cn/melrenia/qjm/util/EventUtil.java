package cn.melrenia.qjm.util;

import android.content.Context;

import org.xutils.common.util.LogUtil;

/**
 * Records what the user does, for the app's statistics.
 */
public class EventUtil {

    /**
     * Only writes the event to the xUtils log, at info level.
     */
    public static void onEvent(Context context, String event) {
        LogUtil.i("event: " + event);
    }
}
