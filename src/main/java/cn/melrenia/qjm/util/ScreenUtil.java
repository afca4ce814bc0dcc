/*
 * Reads the current display width in pixels from the application's resources.
 */
package cn.melrenia.qjm.util;

import cn.melrenia.qjm.AppContext;

/**
 * The screen's size.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return AppContext.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
