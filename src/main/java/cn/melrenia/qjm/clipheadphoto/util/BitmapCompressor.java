package cn.melrenia.qjm.clipheadphoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures no larger than needed.
 */
public class BitmapCompressor {

    /** The picture decoded at the largest power-of-two reduction that keeps it at least width x height; null if unreadable. */
    public static Bitmap decodeScaled(String path, int width, int height, Bitmap.Config config) {
        // The first pass only fills outWidth and outHeight and decodes no pixels. An unreadable
        // file leaves them at -1, so the loop never runs and the sample stays 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved picture still covers the target. A 4000x3000 picture
        // with a 1000x700 target gets sample 4, because 8 would give 500 wide.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }
}
