/*
 * Shows the device's media grouped into albums in a two-column grid and returns the user's picks
 * to its caller. The media type comes from the "q_type" extra (1 audio, 2 video, images
 * otherwise). loadData asks for storage permission where needed, then loadAlbums queries
 * MediaStore on a new thread. It posts the resulting AlbumList, or the LoadException, to the base
 * handler, whose AlbumDataHandler and AlbumRequestCallback move it into the adapter. Tapping an
 * album opens ShowImageActivity with request code 1, and its result code decides what this screen
 * hands back through finishWithResult. The query thread and the image caches are released in
 * onPause once the activity is finishing.
 */
package cn.melrenia.qjm.albums;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import adapters.AlbumAdapter;
import events.ItemEvents;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.DataUtils;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import models.AlbumInfo;
import models.Album;
import models.AlbumList;
import results.LoadResult;
import exceptions.LoadException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;

public class MainActivity extends BasePullRefreshActivity<Album, AlbumAdapter<Album>> {

    /**
     * Paths picked in ShowImageActivity; replaced by the list it returns, and sent back only with
     * result code 1.
     */
    private List<String> selectedItems = new ArrayList<>();
    /**
     * Passed on unchanged as the "selected" extra; reset to 0 when the header back button closes
     * the screen.
     */
    private int selectedIndex = 0;
    /**
     * Media kind from "q_type": 1 audio, 2 video, and 0 or any other value images (see
     * loadAlbums).
     */
    private int albumType;
    /**
     * Upper limit forwarded as "max"; onCreate overwrites this default with the extra, which
     * itself defaults to 1.
     */
    private int maxSelect = 5;

    /**
     * Thread running the latest MediaStore query; interrupted and dropped in onPause when
     * finishing.
     */
    private Thread loadThread2;
    private Handler handler2;

    @Override
    protected int getLayoutId() {
        return R.layout.local_select_picture_main;
    }

    @Override
    protected void initCacheKey() {
        // The type is part of the key so each media kind keeps its own cache entry, e.g. type 2
        // gives "albums_list_type2_index_0".
        cacheKey = "albums_list_type" + albumType + "_index_0";
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    @Override
    protected void initHandler() {
        // Built once; later calls keep the existing handler and its callback pair.
        if (handler == null) {
            // Both helpers get this activity, so the lists and adapter they fill are the ones
            // shown here.
            handler = createHandler(new AlbumRequestCallback(this), new AlbumDataHandler(this));
        }
    }

    @Override
    protected void initView() {
        // The base setup runs first; recyclerView and refreshLayout are used right after it.
        super.initView();
        adapter = new AlbumAdapter<>();
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Load-more is off because one query returns every album at once.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);


        adapter.setOnItemClickListener(new ItemEvents.ItemClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the item's adapter position as an Integer; views without a tag, or
                // positions without an item, are ignored.
                Object o = v.getTag();
                if (null == o) {
                    return;
                }
                Album item = adapter.getItem((Integer) o);
                if (null == item) {
                    return;
                }
                // Request code 1 brings the picker's result back to onActivityResult, which acts
                // on the result code rather than the request code.
                Intent intent = new Intent(MainActivity.this, ShowImageActivity.class);
                intent.putExtra("selected", selectedIndex);
                intent.putExtra("type", albumType);
                intent.putExtra("max", maxSelect);
                intent.putExtra("group_id", item.getGroupId());
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 加载相册
     */
    @Override
    public void loadData(final int page, final Handler handler, final LoadAction action) {
        // Base handling runs before the permission check, so it happens even when permission is
        // then denied.
        super.loadData(page, handler, action);
        // Storage access is a runtime permission from API 23; below that it is granted at install,
        // so loading starts at once.
        if (sdkInt >= 23) {
            requestPermission(new BaseActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    loadAlbums(handler, action);
                }

                @Override
                public void onDenied() {
                    // On denial only a toast is shown and no message is posted, so the handler
                    // hears nothing about this load.
                    ToastUtil.showToast(context, "由于App无法获取此功能的必要权限，所以无法继续.", 3000);
                }
            }, getString(R.string.request_media_permission_read_message),
                    true, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            loadAlbums(handler, action);
        }
    }

    private void loadAlbums(final Handler handler, final LoadAction action) {
        // Each call starts a new thread, and only the latest one is kept in loadThread2.
        loadThread2 = new Thread() {
            @Override
            public void run() {
                // The message comes from the handler passed in, so sendToTarget delivers it on
                // that handler's thread, not this one.
                final Message message = handler.obtainMessage();

                LoadResult model = null;

                try {
                    // 0: 图片, 1: 音频, 2: 视频
                    switch (albumType) {
                        case 1:
                            model = queryAudioAlbums();
                            break;
                        case 2:
                            model = queryVideoAlbums();
                            break;
                        case 0:
                            model = queryImageAlbums();
                            break;
                        default:
                            // Unknown types fall back to images, e.g. a "q_type" of 7 lists
                            // picture albums.
                            model = queryImageAlbums();
                    }
                    // what carries the result's own code, and obj carries the AlbumList that
                    // AlbumDataHandler later casts.
                    message.what = model.getCode();
                    message.obj = model;
                } catch (LoadException e) {
                    e.printStackTrace();
                    // A failed query is reported as what -1, with the exception itself as obj.
                    message.what = -1;
                    message.obj = e;
                }


                // arg1 records, as its ordinal, which LoadAction started the load.
                message.arg1 = action.ordinal();
                message.sendToTarget();
            }
        };

        loadThread2.start();
    }

    private AlbumList queryImageAlbums() throws LoadException {
        AlbumList model = new AlbumList();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Only jpeg, png and jpg rows are read, newest first by modification time; _ID is
            // fetched for building content URIs from API 29.
            cursor = getApplicationContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                    , MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID}, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png", "image/jpg"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            // A null cursor yields an empty AlbumList rather than an error.
            if (cursor != null) {
                final int IDINDEX = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                final int NAMEINDEX = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                final int DATA = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(IDINDEX);
                    String name = cursor.getString(NAMEINDEX);//title
                    LogUtil.e("图片title：" + name);
                    String path;
                    // Below API 29 the file path from DATA is used. From 29 on, a content URI is
                    // built from the row's own id (the bucket id names no picture).
                    if (sdkInt < 29) {
                        path = cursor.getString(DATA);
                    } else {
                        Uri contentUri = ContentUris.withAppendedId(
                                uri, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                        path = contentUri.toString();
                    }


                    // Rows whose path DataUtils rejects are skipped and counted in no album.
                    if (DataUtils.isInvalid(path)) {
                        continue;
                    }

                    AlbumInfo info = new AlbumInfo();
                    info.setId(id);
                    info.setName(name);
                    info.setPath(path);
                    // A new info starts one above its initial count, standing for the current row.
                    info.setCount(info.getCount() + 1);
                    // Membership uses AlbumInfo's equality. Since rows arrive newest first, an
                    // album's entry keeps the path of the first row added for it, and matching
                    // rows after that only raise its count.
                    if (!model.getList().contains(info)) {
                        // The name comes straight from the cursor; a file in the storage's root
                        // has none.
                        if (name != null && name.trim().toLowerCase().equals("camera")) {
                            // A bucket named camera goes to the front, in any letter case and
                            // ignoring surrounding spaces, e.g. " Camera " becomes "camera".
                            model.getList().add(0, info);
                        } else {
                            model.getList().add(info);
                        }
                    } else {
                        // 获取list中相同ID的Info
                        for (Album albumInfo : (List<Album>) model.getList()) {
                            // Only the first entry with a matching group id is counted; the break
                            // stops there.
                            if (albumInfo.getGroupId() == info.getGroupId()) {
                                albumInfo.setCount(albumInfo.getCount() + 1);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one from the query itself, is logged and rethrown as a
            // LoadException that carries only the message.
            LogUtil.e("获取数据出错：" + e.getMessage());
            throw LoadException.wrap(new RuntimeException(e.getMessage()));
        } finally {
            // Closing in finally covers both the normal and the failing path, so the cursor is not
            // left open after return.
            if (cursor != null)
                cursor.close();
        }

        return model;
    }

    /**
     * Same grouping as images, but the groups are by ALBUM_ID. Below API 29 rows also need a path
     * that exists as a File.
     */
    private AlbumList queryAudioAlbums() throws LoadException {
        AlbumList model = new AlbumList();
        Cursor cursor = null;

        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // The MIME_TYPE, DATA and DATE_MODIFIED constants taken from Video and Images name
            // shared MediaStore columns, so they apply to the audio table as well; four audio MIME
            // types are accepted.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM
                    , MediaStore.Audio.Media.DATA}, MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=?", new String[]{"audio/mp3", "audio/mpeg", "audio/amr", "audio/aac"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            if (cursor != null) {

                // ALBUM_ID and ALBUM take the role that the bucket id and name play for images.
                final int IDINDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                final int NAMEINDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                final int DATA = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(IDINDEX);
                    String name = cursor.getString(NAMEINDEX);//title
                    String path;
                    if (sdkInt < 29) {
                        path = cursor.getString(DATA);
                    } else {
                        Uri contentUri = ContentUris.withAppendedId(
                                uri, id);
                        path = contentUri.toString();
                    }
                    // From API 29 the path is a content URI string, which File.exists() can't check.
                    if (DataUtils.isInvalid(path) || (sdkInt < 29 && !new File(path).exists())) {
                        continue;
                    }

                    AlbumInfo info = new AlbumInfo();
                    info.setId(id);
                    info.setName(name);
                    info.setPath(path);
                    info.setCount(info.getCount() + 1);
                    // Same grouping as for images: a new album is inserted, with camera first, and
                    // a repeat only increments the matching entry.
                    if (!model.getList().contains(info)) {
                        if (name != null && name.trim().toLowerCase().equals("camera")) {
                            model.getList().add(0, info);
                        } else {
                            model.getList().add(info);
                        }
                    } else {
                        // 获取list中相同ID的Info
                        for (Album albumInfo : (List<Album>) model.getList()) {
                            if (albumInfo.getGroupId() == info.getGroupId()) {
                                albumInfo.setCount(albumInfo.getCount() + 1);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e("获取数据出错：" + e.getMessage());
            throw LoadException.wrap(new RuntimeException(e.getMessage()));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return model;
    }

    /**
     * Same grouping as images, limited to mp4/mpeg, with the added File.exists() check below API 29.
     */
    private AlbumList queryVideoAlbums() throws LoadException {
        AlbumList model = new AlbumList();
        Cursor cursor = null;

        try {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // Only mp4 and mpeg rows are read, newest first, grouped by bucket as for images.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                    , MediaStore.Video.Media.DATA}, MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=?", new String[]{"video/mp4", "video/mpeg"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            if (cursor != null) {
                final int IDINDEX = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                final int NAMEINDEX = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                final int DATA = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(IDINDEX);
                    String name = cursor.getString(NAMEINDEX);//title
                    String path;
                    if (sdkInt < 29) {
                        path = cursor.getString(DATA);
                    } else {
                        Uri contentUri = ContentUris.withAppendedId(
                                uri, id);
                        path = contentUri.toString();
                    }
                    // As with audio, a content-URI path from API 29 is not checked with File.exists().
                    if (DataUtils.isInvalid(path) || (sdkInt < 29 && !new File(path).exists())) {
                        continue;
                    }

                    AlbumInfo info = new AlbumInfo();
                    info.setId(id);
                    info.setName(name);
                    info.setPath(path);
                    info.setCount(info.getCount() + 1);
                    if (!model.getList().contains(info)) {
                        if (name != null && name.trim().toLowerCase().equals("camera")) {
                            LogUtil.e("camera");
                            model.getList().add(0, info);
                        } else {
                            model.getList().add(info);
                        }
                    } else {
                        // 获取list中相同ID的Info
                        for (Album albumInfo : (List<Album>) model.getList()) {
                            if (albumInfo.getGroupId() == info.getGroupId()) {
                                albumInfo.setCount(albumInfo.getCount() + 1);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogUtil.e("获取数据出错：" + e.getMessage());
            throw LoadException.wrap(new RuntimeException(e.getMessage()));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return model;
    }

    @Override
    protected void onActivityResult(int requestCode, int action, Intent data) {
        // action is the result code set by ShowImageActivity; requestCode is not checked.
        LogUtil.e("action:" + action);
        switch (action) {
            // Result 1 takes the returned paths and finishes with them.
            case 1:
                selectedItems.clear();
                selectedItems = data.getStringArrayListExtra("selectItems");
                finishWithResult(action);
                break;
            // Result 0 sets an empty result but keeps this screen open.
            case 0:
                selectedItems.clear();
                finishWithResult(action);
                break;
            // Any other result is handled as 0.
            default:
                selectedItems.clear();
                finishWithResult(0);
        }
        super.onActivityResult(requestCode, action, data);
    }

    @Override
    public void onBackPressed() {
        selectedItems.clear();
        finishWithResult(0);
        super.onBackPressed(); // finishes with the result set above
    }

    /**
     * xUtils binds this method to clicks on the head_back view. It finishes without setting a
     * result, so the caller gets whatever was set before, or the platform's default cancelled
     * code.
     */
    @Event(R.id.head_back)
    private void head_back_click(View v) {
        selectedItems.clear();
        selectedIndex = 0;
        finish();
    }

    /**
     * Every result carries "type"; only action 1 attaches the paths and finishes, while other
     * codes just set the result.
     */
    private void finishWithResult(int action) {
        Intent rt = new Intent();
        rt.putExtra("type", albumType);
        switch (action) {
            case 1:
                // The cast holds because selectedItems starts as an ArrayList and
                // getStringArrayListExtra returns one.
                rt.putStringArrayListExtra("selectItems", (ArrayList<String>) selectedItems);
                setResult(action, rt);
                finish();
                break;
            default:
                setResult(action, rt);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate(), so albumType and the others are already set
        // if the base creation calls back into initCacheKey or loadData.
        selectedIndex = getIntent().getIntExtra("selected", 0);
        albumType = getIntent().getIntExtra("q_type", 0);
        // An absent "max" gives 1, replacing the field's 5.
        maxSelect = getIntent().getIntExtra("max", 1);
        // Pull-to-refresh is turned off before the base setup runs.
        setRefreshEnabled(false);
        super.onCreate(savedInstanceState);
        reload();
    }

    @Override
    protected void onPause() {
        // i.清空图片选择器的缓存
        // ii.终止该页面存在的线程
        if (isFinishing()) {
            LogUtil.e("清理查找线程");
            try {
                selectedItems.clear();
                if (loadThread2 != null) {
                    // Interrupting and then nulling the query thread keeps a second pass through
                    // here from touching it again.
                    loadThread2.interrupt();
                    loadThread2 = null;
                }
                if (handler2 != null) {
                    handler2.removeCallbacksAndMessages(null);
                    handler2 = null;
                }
                // Glide's memory cache and the adapter's own cache are cleared once this screen is
                // done.
                com.bumptech.glide.Glide.get(this).clearMemory();
                adapter.cache.clear();
            } catch (Exception e) {
                // Cleanup errors are only logged, so super.onPause() always runs.
                LogUtil.e("清除新窗口中的下拉刷新的线程出错了");
            }
        }
        super.onPause();
    }

}
