/*
 * Copies everything from one stream to another in 8 KB chunks, then closes both streams.
 */
package cn.melrenia.qjm.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IoUtil {

    /** Copies the whole stream and closes both ends. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 only at the end of the stream, so a read of zero bytes writes
            // nothing and the loop goes on.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The finally block closes the streams even when a read or a write throws.
            in.close();
            out.close();
        }
    }
}
