package cn.melrenia.qjm.util;

import java.io.File;

import cn.melrenia.qjm.AppContext;

/**
 * The app's own folders.
 */
public class PathUtil {

    /** The folder of that name in the app's files, made when missing. */
    public static String getDirPath(String name) {
        File dir = new File(AppContext.getInstance().getFilesDir(), name);
        // This runs on every call and does nothing when the folder is already there. The path is
        // returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The app's cache folder. */
    public static String getCacheDir() {
        return AppContext.getInstance().getCacheDir().getAbsolutePath();
    }
}
