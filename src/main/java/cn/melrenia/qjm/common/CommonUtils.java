/*
 * Tells whether a string is null or holds only whitespace.
 */
package cn.melrenia.qjm.common;

/**
 * Checks of values.
 */
public class CommonUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
