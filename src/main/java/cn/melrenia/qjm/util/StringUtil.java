package cn.melrenia.qjm.util;

/**
 * String helpers.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        // A string of only whitespace also counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(java.util.Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** Whether a file is at that path. */
    public static boolean exists(String path) {
        return !isEmpty(path) && new java.io.File(path).exists();
    }

    /** A service date "yyyy-MM-dd HH:mm:ss" shown to the minute; other text as it is. */
    public static String formatDate(String date) {
        // Only the exact 19-character form is cut. It keeps its first 16 characters, dropping
        // ":ss". Null passes through.
        return date != null && date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? date.substring(0, 16) : date;
    }

    /** A city's name without the "市" the geocoder adds. */
    public static String formatCityName(String city) {
        // Only a trailing "市" is removed, and only one. Null passes through.
        return city != null && city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
