package cn.melrenia.qjm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.albums.MainActivity;
import cn.melrenia.qjm.albums.ShowImageActivity;

import cn.melrenia.qjm.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.MediaStoreProvider;
import standin.StandInServer;

/** The stand-in server for tests, and a wait that runs the main looper meanwhile. */
public final class StandIn {
    private static StandInServer server;
    private static String address;

    /**
     * The server of this test's sandbox, which the setting names. The setting is a property of the
     * whole JVM, and each Robolectric sandbox has its own server, so it is set again each time.
     */
    public static synchronized StandInServer server() throws Exception {
        // The static is per class loader, and each Robolectric sandbox loads this class again, so
        // each sandbox starts its own server.
        if (server == null) {
            // Serves from stubs/data, relative to the working folder.
            server = new StandInServer(new File("stubs/data"));
            // Port 0 takes any free port, and the address it got is kept for the setting.
            address = server.start(0);
        }
        System.setProperty(HttpClient.SERVER_SETTING, address);
        return server;
    }

    /** Registers the media store stand-in and writes a small picture of the given size to storage. */
    public static File picture(String dir, String name, int size) throws Exception {
        // Registered under the "media" authority, so media store queries reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real JPEG, size by size at quality 90, so screens that decode it work.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks the first pictures of the first album through the album screens the caller started, and hands them back. */
    public static void pickPictures(Activity caller, int count) throws Exception {
        // Granted before the album screen starts, because that screen reads storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Built from the intent the caller started, so it gets the same extras.
        MainActivity albums = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        // Albums load in the background, so wait until one is listed.
        await(() -> albums.adapter.getItemCount() > 0);
        row(albums.findViewById(R.id.recyclerView), 0).performClick();
        ShadowActivity.IntentForResult toGrid = shadowOf(albums).getNextStartedActivityForResult();
        ShowImageActivity grid = Robolectric.buildActivity(ShowImageActivity.class, toGrid.intent).setup().get();
        // At least count rows must exist before ticking them.
        await(() -> grid.adapter.getDataCount() >= count);
        for (int i = 0; i < count; i++) {
            ((CheckBox) ((ViewGroup) row(grid.findViewById(R.id.recyclerView), i)).getChildAt(1)).performClick();
        }
        Thread.sleep(350); // xUtils drops an event click within 300 ms of the last one, the caller's button's
        grid.findViewById(R.id.btn_OK).performClick();
        // Results are handed back by hand: the grid's result first, then the album screen's, which
        // only exists once it has the grid's.
        shadowOf(albums).receiveResult(toGrid.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(caller).receiveResult(started.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
    }

    /** The row at that position of a list, laid out as on a screen. */
    public static View row(RecyclerView rows, int position) {
        // Measured and then laid out at 1000 by 2000, so the view holders exist. A row beyond that
        // height has none, and this throws a NullPointerException.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 10 s. The final check still passes if the condition turns true on the last
        // round.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the work posted to the main thread. The sleep lets background threads go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
