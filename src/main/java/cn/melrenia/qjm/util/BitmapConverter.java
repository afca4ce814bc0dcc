/*
 * Static picture helpers. They read a picture's size without decoding it, shrink and re-encode a
 * picture to a JPEG file, convert dp to pixels, draw a Drawable into a Bitmap and encode a Bitmap
 * to JPEG bytes. compressImage builds on getImageSize, which also serves as its check that the
 * source is a picture.
 */
package cn.melrenia.qjm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.util.Size;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sizes, shrinks and re-encodes pictures before they are shown or uploaded.
 */
public class BitmapConverter {

    public static Size getImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves outWidth at -1, so non-pictures and missing files raise
        // IOException.
        if (options.outWidth <= 0) {
            throw new IOException("不是图片: " + path);
        }
        return new Size(options.outWidth, options.outHeight);
    }

    /** Writes the picture as a JPEG whose longer side is at most maxSide. */
    public static void compressImage(String src, String dest, int maxSide, int quality) throws IOException {
        Size size = getImageSize(src);
        // Never enlarges. For example, 4000x3000 with maxSide 1600 gives scale 0.4 and an output
        // of 1600x1200, while an 800x600 picture keeps scale 1.
        float scale = Math.min(1f, (float) maxSide / Math.max(size.getWidth(), size.getHeight()));
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        // Each side is at least 1 pixel, even for very thin pictures.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(size.getWidth() * scale)),
                Math.max(1, Math.round(size.getHeight() * scale)), true);
        try (OutputStream out = new FileOutputStream(dest)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    public static int dip2px(Context context, float dip) {
        // For example, 16 dip at density 2.75 gives 44 px.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables with no intrinsic size report -1, as colours do, and get a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The picture as JPEG bytes. */
    public static byte[] toBytes(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
