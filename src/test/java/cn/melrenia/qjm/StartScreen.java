/*
 * Launches one activity, chosen by the screen system property, under Robolectric against the local
 * server that StandIn.server() starts. It lets three seconds of main-looper time pass while
 * repeatedly drawing the window into a bitmap, then saves the visible texts and the last picture
 * under target. Extras come from a comma-separated list in which a :int or :bool suffix on the key
 * chooses the value's type.
 */
package cn.melrenia.qjm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.MediaStoreProvider;
import java.io.PrintWriter;

/**
 * The README's start command, not a test: starts -Dscreen (the launcher by default) with
 * -Dextras=key=value,key:int=1,key:bool=true against the stand-in server, and writes the texts the
 * window shows to target/screen.txt and its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // Called first so the server setting is in place before the screen starts its requests.
        StandIn.server();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), System.getProperty("screen", "cn.melrenia.qjm.ui.Main"));
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.isEmpty()) {
                continue;
            }
            // Splits at the first equals sign only, so a value may contain '=' but not ','; an
            // entry with no '=' throws, because indexOf gives -1 and substring(0, -1) fails.
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            // For example count:int=5 puts the int 5 under count; the suffix's length, 4 for :int
            // or 5 for :bool, is cut from the key.
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The decor view may have no size yet, so each side is at least 1 pixel; the bitmap keeps
        // the size read here even if the window is resized later.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) { // 3 s, the clock going on and the window drawn, so that pictures fade in
            Thread.sleep(100);
            // The sleep gives real-time background work time to finish, while idleFor moves the
            // paused main-looper clock on so that animations and delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(new Canvas(bitmap));
        }
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            out.println(screen.getName());
            texts(root, out);
        }
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void texts(View view, PrintWriter out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint; a missing hint becomes the string "null",
            // which is skipped like empty text.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.isEmpty() && !"null".equals(shown)) {
                out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
