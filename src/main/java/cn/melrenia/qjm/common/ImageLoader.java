package cn.melrenia.qjm.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.melrenia.qjm.http.HttpClient;

import java.io.IOException;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Loads pictures from the network.
 */
public class ImageLoader {

    /** The picture at that address, from the HTTP cache when useCache allows; call off the main thread. */
    public static Bitmap loadBitmap(String url, boolean useCache) throws IOException {
        RequestParams params = HttpClient.buildParams(url, null, null);
        // A cache size of 0 keeps this request from being answered out of the HTTP cache.
        if (!useCache) {
            params.setCacheSize(0);
        }
        try {
            byte[] bytes = x.http().getSync(params, byte[].class);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable e) {
            // Every failure of the request reaches the caller as an IOException, with the cause
            // kept.
            throw new IOException(e.getMessage(), e);
        }
    }
}
