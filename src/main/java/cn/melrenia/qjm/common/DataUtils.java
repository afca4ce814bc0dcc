package cn.melrenia.qjm.common;

/**
 * Checks of the values read from the media store.
 */
public class DataUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** A path that is empty or names no file or content. */
    public static boolean isInvalid(String path) {
        // The literal text "null" also counts as invalid, as String.valueOf of a null gives.
        return !isNotEmpty(path) || "null".equals(path);
    }
}
