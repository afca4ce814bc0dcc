/*
 * Drives the album picker under Robolectric: MainActivity lists albums built from files written to
 * external storage, and ShowImageActivity shows one album's pictures as checkable cells. Results
 * travel back as a result code plus the selectItems string list. Setup grants the storage read
 * permission and writes three 40-pixel JPEGs, two into DCIM/Camera and one into Pictures/Trip, so
 * every test sees them. Lists are measured and laid out by hand so that their view holders exist
 * before any click.
 */
package cn.melrenia.qjm.albums;

import static cn.melrenia.qjm.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.StandIn;
import cn.melrenia.qjm.ui.commreport.CommUserReportActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPickerTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StandIn.picture("Pictures/Trip", "c.jpg", 40);
        StandIn.picture("DCIM/Camera", "a.jpg", 40);
        StandIn.picture("DCIM/Camera", "b.jpg", 40);
    }

    @Test
    public void pickAlbumThenSelectItemsAndReturnThem() throws Exception {
        StandIn.picture("", "loose.jpg", 40); // the media store names no bucket for the storage's root
        // max 2 lets both Camera pictures be checked below.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("q_type", 0).putExtra("max", 2);
        MainActivity albums = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // await runs the main looper until the asynchronous album query fills the adapter, and
        // fails after ten seconds.
        await(() -> albums.adapter.getItemCount() == 3);
        // Camera comes first and holds a.jpg and b.jpg, so its count is 2.
        assertEquals("Camera", albums.adapter.getItem(0).getName());
        assertEquals(2, albums.adapter.getItem(0).getCount());

        RecyclerView list = albums.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // Without measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        list.layout(0, 0, 1000, 2000);
        ImageView cover = (ImageView) ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        // The cover must be a decoded bitmap, which relies on the native graphics mode set on the
        // class.
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), open.getComponent().getClassName());

        ShowImageActivity grid = Robolectric.buildActivity(ShowImageActivity.class, open).setup().get();
        await(() -> grid.adapter.getDataCount() == 2);
        RecyclerView cells = grid.findViewById(R.id.recyclerView);
        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 2000);
        // The second child of each cell is its CheckBox.
        for (int i = 0; i < 2; i++) {
            ((CheckBox) ((ViewGroup) cells.findViewHolderForAdapterPosition(i).itemView).getChildAt(1)).performClick();
        }
        Thread.sleep(350); // xUtils drops an event click within 300 ms of the last one
        grid.findViewById(R.id.btn_OK).performClick();
        // The picker reports success with result code 1, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(grid).getResultCode());
        ArrayList<String> picked = shadowOf(grid).getResultIntent().getStringArrayListExtra("selectItems");
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).endsWith(".jpg"));

        // The grid's result is fed to the album screen by hand, and the album screen then passes
        // the same list up with the same code.
        albums.onActivityResult(1, 1, shadowOf(grid).getResultIntent());
        assertEquals(1, shadowOf(albums).getResultCode());
        assertEquals(picked, shadowOf(albums).getResultIntent().getStringArrayListExtra("selectItems"));
    }

    @Test
    public void videoButtonOfAReportListsTheVideoAlbums() throws Exception {
        File videos = new File(Environment.getExternalStorageDirectory(), "Movies");
        videos.mkdirs();
        // The files hold sixteen zero bytes each; the test checks only the album's name and count.
        Files.write(new File(videos, "a.mp4").toPath(), new byte[16]);
        Files.write(new File(videos, "b.mp4").toPath(), new byte[16]);
        CommUserReportActivity report = Robolectric.buildActivity(CommUserReportActivity.class, new Intent().putExtra("targetid", 7)).setup().get();
        // The report screen's video button is expected to start the album screen.
        report.findViewById(R.id.btn_select_video).performClick();
        MainActivity albums = Robolectric.buildActivity(MainActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        // Only Movies is listed even though setUp wrote pictures, so the report's request limits
        // the albums to videos.
        await(() -> albums.adapter.getItemCount() == 1);
        assertEquals("Movies", albums.adapter.getItem(0).getName());
        assertEquals(2, albums.adapter.getItem(0).getCount());
    }

    @Test
    public void selectionBeyondMaxIsRefused() throws Exception {
        // Opens the grid directly, with group_id set to the hashCode of the Camera folder's path;
        // with selected 1 and max 2 only one more pick fits.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
                .putExtra("group_id", new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath().hashCode())
                .putExtra("selected", 1).putExtra("max", 2);
        ShowImageActivity grid = Robolectric.buildActivity(ShowImageActivity.class, open).setup().get();
        await(() -> grid.adapter.getDataCount() == 2);
        RecyclerView cells = grid.findViewById(R.id.recyclerView);
        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 2000);
        for (int i = 0; i < 2; i++) {
            ((CheckBox) ((ViewGroup) cells.findViewHolderForAdapterPosition(i).itemView).getChildAt(1)).performClick();
        }
        // The second click is refused, leaving one selection and a toast that names a limit of 1.
        assertEquals(1, grid.adapter.getSelectedItems().size());
        assertEquals("最多选择1项", ShadowToast.getTextOfLatestToast());
        // Leaving by the back button gives RESULT_CANCELED, so no selection is handed back.
        grid.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).getResultCode());
    }
}
