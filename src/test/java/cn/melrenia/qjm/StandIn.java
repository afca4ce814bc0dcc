package cn.melrenia.qjm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.melrenia.qjm.http.HttpClient;

import java.io.File;
import java.util.function.BooleanSupplier;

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

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
