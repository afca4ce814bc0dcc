package cn.melrenia.qjm.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * The last part of the path, so "a/b.jpg" gives "b.jpg". URLs work the same way because File
     * splits them on '/'.
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Children go first, since a folder can only be deleted once it is empty. listFiles gives null
     * for a plain file, which ends the recursion.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** The file name's extension, without the dot; "" when it has none. */
    public static String getSuffix(String path) {
        String name = getFileName(path);
        // "a.tar.gz" gives "gz", and "name." gives "".
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
    }

    /** The bytes of a file, or of all the files in a folder. */
    public static long getFileOrDirSize(File file) {
        // A null here means the path is not a folder, so the file's own length is counted.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileOrDirSize(child);
        }
        return size;
    }

    /** The text as a URL parameter. */
    public static String encodeUrl(String text) {
        return android.net.Uri.encode(text);
    }
}
