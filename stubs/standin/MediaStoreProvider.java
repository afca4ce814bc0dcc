// Stand-in for the device's media store (Robolectric has none): answers the "media" authority's
// image, audio and video queries from the files on the device's external storage, and opens them.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The media files of the storage, one kind ("images", "audio", "video") at a time. */
    private static List<File> files(File dir, String kind, List<File> into) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                files(children[i], kind, into);
            } else if (mime(children[i]).startsWith(kind.equals("images") ? "image/" : kind + "/")) {
                into.add(children[i]);
            }
        }
        return into;
    }

    private static String mime(File file) {
        String name = file.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp3":
            case "amr":
            case "aac":
                return "audio/" + ext;
            case "mp4":
            case "mpeg":
                return "video/" + ext;
            default:
                return "";
        }
    }

    private static List<File> files(Uri uri) {
        List<File> all = files(Environment.getExternalStorageDirectory(), uri.getPathSegments().get(1), new ArrayList<>());
        all.sort(null);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, album_id INTEGER, album TEXT, date_modified INTEGER)");
        List<File> files = files(uri);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String name = file.getName();
            ContentValues row = new ContentValues();
            // Each id is the file's position in the sorted list, so ids shift when files change,
            // unlike the stable ids of Android's media store.
            row.put("_id", i + 1);
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            row.put("mime_type", mime(file));
            row.put("bucket_id", file.getParent().hashCode());
            boolean root = file.getParentFile().equals(Environment.getExternalStorageDirectory());
            row.put("bucket_display_name", root ? null : file.getParentFile().getName()); // as Android's store
            row.put("album_id", file.getParent().hashCode());
            row.put("album", file.getParentFile().getName());
            row.put("date_modified", file.lastModified() / 1000);
            db.insert("media", null, row);
        }
        String columns = projection == null ? "*" : String.join(", ", projection);
        return db.rawQuery("SELECT " + columns + " FROM media" + (selection == null ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder), selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = files(uri);
        int id = Integer.parseInt(uri.getLastPathSegment());
        if (id < 1 || id > files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        // Always read-only whatever the mode asks, where Android's media store can open an item
        // for writing.
        return ParcelFileDescriptor.open(files.get(id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri, where Android's media store answers the item's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds nothing, and delete and update below change nothing, where Android's media store
        // writes its rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
