package cn.melrenia.qjm.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil2 {

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
