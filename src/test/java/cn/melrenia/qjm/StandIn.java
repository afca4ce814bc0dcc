package cn.melrenia.qjm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import cn.melrenia.qjm.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.MediaStoreProvider;
import standin.StandInServer;

/** The stand-in server for tests, and a wait that runs the main looper meanwhile. */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("stubs/data"));
            System.setProperty(HttpClient.SERVER_SETTING, server.start(0));
        }
        return server;
    }

    /** Registers the media store stand-in and writes a small picture of the given size to storage. */
    public static File picture(String dir, String name, int size) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
