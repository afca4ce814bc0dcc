/*
 * Lists the images, audio or videos of one MediaStore group in a three-column grid, one page at a
 * time, and hands back the paths the user picks. The launching intent sets the media kind, the
 * group id, how many items were already chosen and the limit. loadData runs one of three cursor
 * queries on a worker thread and posts the AlbumList or LoadException to the handler, whose two
 * callbacks fill items or pendingItems and push them to the adapter. From Android Q on, each row's
 * content is copied into an app directory so that a plain file path can be returned. Confirm, the
 * back button and system back all go through finishWithSelection, which sets the activity result.
 */
package cn.melrenia.qjm.albums;

import adapters.MediaGridAdapter;
import events.ItemEvents;
import items.AudioItem;
import items.ImageItem;
import items.VideoItem;
import models.AlbumList;
import models.MediaItem;
import results.LoadResult;
import exceptions.LoadException;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.DataUtils;
import cn.melrenia.qjm.common.IoUtil;
import cn.melrenia.qjm.util.PathUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.LoadAction;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The generic arguments bind the base pull-refresh list to MediaItem rows shown through
 * MediaGridAdapter; requestId, items, pendingItems, adapter, handler, loadThread and sdkInt are
 * inherited, since they are not declared here.
 */
public class ShowImageActivity extends BasePullRefreshActivity<MediaItem, MediaGridAdapter<MediaItem>> {

    /**
     * Label showing the selection count and the limit, filled once in initView.
     */
    @ViewInject(R.id.select_count)
    public TextView selectCount ;
    /**选择的张数*/
    private int selectedCount=0;
    /**可选择的最多张数*/
    private int maxCount=5;
    /**请求的类型*/
    private int queryType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.local_sel_picture_show ;
    }

    @Override
    protected void initHandler() {
        // The handler is built only when none exists, so repeated calls keep the first handler and
        // its callbacks.
        setListType(18);

        if(handler==null) {
            handler = createHandler(new ImageLoadCallback(), new ImageRefreshCallback());
        }
    }

    @Override
    protected void initCacheKey() {
        // Example: queryType 0 and requestId 12 give
        // "albums_images_list_qtype0groupid_12_index_0", so each media kind and group gets its own
        // cached list.
        cacheKey = "albums_images_list_qtype" + queryType + "groupid_" + requestId + "_" + "index_" + 0;
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    /**
     * Moves the loaded rows into the adapter after the base callback has run, then hides the
     * loading indicator.
     */
    class ImageLoadCallback extends RequestCallback {

        @Override
        public void onSuccess(boolean fromCache, boolean isEmpty) {
            super.onSuccess(fromCache, isEmpty);
            // A fresh load replaces the whole grid with items; a cached result appends only the
            // page staged in pendingItems.
            if(!fromCache) {
                adapter.setItems(items);
            }
            else {
                adapter.addItems(pendingItems);
            }

            // If the adapter now holds a different count than items, which is the case after an
            // append, the page is marked as refreshed.
            if(items.size() != adapter.getDataCount()) {
                onPageRefreshed();
            }

            // The adapter's row count becomes the next starting point for paging.
            initialPage = adapter.getDataCount();

            //隐藏加载进度
            loadingLayout.showContent();
        }

        @Override
        public void onError(Throwable ex) {
            // The page is closed out before the error view appears, so the pull-refresh state is
            // not left waiting.
            onPageLoaded();
            //显示加载错误
            loadingLayout.showError();
            super.onError(ex);
        }
    }

    /**
     * Casts each result to AlbumList: loadMore stages one page in pendingItems, and handleData
     * replaces items and drops any staged page.
     */
    class ImageRefreshCallback extends DataHandler {

        @Override
        protected void loadMore(Object result) {
            AlbumList loadResult = (AlbumList)result;

            pendingItems.clear();
            pendingItems.addAll(loadResult.getList());
        }

        @Override
        protected void handleData(Object result) {
            AlbumList loadResult = (AlbumList)result;

            items.clear();
            pendingItems.clear();
            items.addAll(loadResult.getList());
        }
    }

    @Override
    protected void initView() {
        super.initView();

        //设置当前已选择标签
        selectCount.setText("已选择：" + selectedCount + " / 最多：" + maxCount);

        // The adapter gets the prior count and the limit so it can apply the cap while the user
        // ticks items.
        adapter = new MediaGridAdapter<>(this, selectedCount, maxCount);
        // Three columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // With no item animator, adapter updates redraw rows without the default change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemEvents.ItemClickListener() {

            @Override
            public void onClick(View v) {
                // The view's tag holds the adapter position as an Integer; an untagged view or a
                // position with no item is ignored.
                Object tag = v.getTag();
                if(tag==null) {
                    return;
                }
                MediaItem item = adapter.getItem((Integer) tag);
                if(item==null){
                    return;
                }
                // Opens a preview of the tapped item's path.
                ToastUtil.openImagePreview(ShowImageActivity.this, item.getPath(),item.getPath(), "", "", "");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate, so any setup run from it sees these values;
        // requestId is -1 when no group is given.
        selectedCount = getIntent().getIntExtra("selected", 0);
        requestId = getIntent().getIntExtra("group_id", -1);
        //最多可选择数量，默认5个
        maxCount = getIntent().getIntExtra("max", 5);
        queryType = getIntent().getIntExtra("type", 0);
        setSwipeBackEnabled(false);

        super.onCreate(savedInstanceState);
        // Starts the first page load at once.
        this.reload();
    }

    /**
     * Keeps only the last path segment, so "a/b/c.jpg" gives "c.jpg"; null passes through
     * unchanged.
     */
    private static String fileNameOf(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Returns one page of images from bucket requestId, newest modified first, as ImageItems
     * holding a readable file path.
     */
    private AlbumList loadImages(final int page)throws LoadException{

        AlbumList result = new AlbumList();

        Cursor cursor = null;
        try{
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = getContentResolver();

            // The provider wraps the selection in parentheses, so the embedded ") and (" gives
            // (jpeg OR png OR bmp) AND (bucket_id=?). The sort text carries the paging: with a
            // page size of 20, page 2 reads LIMIT 20 OFFSET 40.
            cursor = cr.query(uri,new String[]{"_id","_data","_display_name","title"},"mime_type=? or mime_type=? or mime_type=? ) and ( bucket_id=?",new String[]{"image/jpeg","image/png","image/x-ms-bmp",String.valueOf(requestId)},"date_modified DESC Limit "+getPageSize()+" offset "+ page*getPageSize());

            String s = null;
            int id;
            if(cursor!=null){
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    s = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    // If the display name is empty, the title is used instead.
                    if(!DataUtils.isNotEmpty(s)) {
                        s = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    }
                    s = fileNameOf(s);

                    // Before Q the name is replaced by the DATA column path, and rows with an
                    // empty path or a file that no longer exists are skipped.
                    if(this.sdkInt < Build.VERSION_CODES.Q) {
                        s = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if(DataUtils.isNotEmpty(s)) {
                            File temp = new File(s);
                            if(!temp.exists()) {
                                continue;
                            }
                        }
                        else {
                            continue;
                        }
                    }
                    else {
                        //复制到本地目录后使用
                        Uri tempUri = ContentUris.withAppendedId(uri, id);
                        // Example: id 42 named "IMG_1.jpg" is copied to <x_images
                        // dir>/42_IMG_1.jpg; the id prefix keeps files with the same name apart.
                        s = PathUtil.getDirPath("x_images")+"/"+id+"_"+s;
                        InputStream in = cr.openInputStream(tempUri);


                        File outFile = new File(s);
                        OutputStream out = new FileOutputStream(outFile);
                        IoUtil.copy(in,out);
                    }

                    // Rows left with an empty path are not added.
                    if(!DataUtils.isNotEmpty(s)){
                        continue;
                    }

                    ImageItem item = new ImageItem();
                    item.setId(id);
                    item.setPath(s);
                    result.getList().add(item);
                }
            }

        }catch(Exception e){
            // Any failure, including a copy error, is logged and rethrown as a LoadException, so
            // one bad row ends the whole page; the finally block still closes the cursor.
            LogUtil.e("获取数据出错："+e.getMessage());
            throw LoadException.wrap(new RuntimeException(e.getMessage()));
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same flow as loadImages, but for mp3, amr and aac audio filtered by album_id, producing
     * AudioItems. On Q and later the copies also go under "x_images".
     */
    private AlbumList loadAudios(final int page)throws LoadException{

        AlbumList result = new AlbumList();

        Cursor cursor = null;
        try{
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = getContentResolver();

            cursor = cr.query(uri, new String[]{"_id","_data","_display_name","title"},"mime_type=? or mime_type=? or mime_type=? ) and ( album_id=?",new String[]{"audio/mp3","audio/amr","audio/aac",String.valueOf(requestId)},"date_modified DESC"+" Limit "+getPageSize()+" offset "+ page*getPageSize());

            String s = null;
            int id;
            if(cursor!=null){
                while (cursor.moveToNext()){
                    id=cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    s=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                    if(!DataUtils.isNotEmpty(s)) {
                        s = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    }
                    s = fileNameOf(s);

                    if(this.sdkInt<Build.VERSION_CODES.Q) {
                        s = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if(DataUtils.isNotEmpty(s)) {
                            File temp = new File(s);
                            if(!temp.exists()) {
                                continue;
                            }
                        }
                        else {
                            continue;
                        }
                    }
                    else {
                        //复制到本地目录后使用
                        Uri tempUri = ContentUris.withAppendedId(uri, id);
                        s = PathUtil.getDirPath("x_images")+"/"+id+"_"+s;

                        InputStream in = cr.openInputStream(tempUri);

                        File outFile = new File(s);
                        OutputStream out = new FileOutputStream(outFile);
                        IoUtil.copy(in,out);
                    }

                    if(!DataUtils.isNotEmpty(s)){
                        continue;
                    }
                    AudioItem item = new AudioItem();
                    item.setId(id);
                    item.setPath(s);
                    result.getList().add(item);
                }
            }
        }catch(Exception e) {
            LogUtil.e("获取数据出错："+e.getMessage());
            throw LoadException.wrap(new RuntimeException(e.getMessage()));
        }finally {
            if(cursor!=null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same flow as loadImages for mp4 and mpeg video in bucket requestId, producing VideoItems;
     * the selection has only two MIME alternatives before the group clause.
     */
    private AlbumList loadVideos(final int page)throws LoadException {

        AlbumList result = new AlbumList();

        Cursor cursor = null;
        try{
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = getContentResolver();

            cursor =cr.query(uri, new String[]{"_id","_data","_display_name","title"},"mime_type=? or mime_type=? ) and ( bucket_id=?",new String[]{"video/mp4", "video/mpeg",String.valueOf(requestId)},"date_modified DESC"+" Limit "+getPageSize()+" offset "+ page*getPageSize());

            String s = null;
            int id;
            if(cursor!=null){
                while (cursor.moveToNext()){
                    id=cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    s=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                    if(!DataUtils.isNotEmpty(s)) {
                        s = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    }
                    s = fileNameOf(s);

                    if(this.sdkInt<Build.VERSION_CODES.Q) {
                        s = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        if(DataUtils.isNotEmpty(s)) {
                            File temp = new File(s);
                            if(!temp.exists()) {
                                continue;
                            }
                        }
                        else {
                            continue;
                        }
                    }
                    else {
                        //复制到本地目录后使用
                        Uri tempUri = ContentUris.withAppendedId(uri, id);
                        s = PathUtil.getDirPath("x_images")+"/"+id+"_"+s;

                        InputStream in = cr.openInputStream(tempUri);

                        File outFile = new File(s);
                        OutputStream out = new FileOutputStream(outFile);
                        IoUtil.copy(in,out);
                    }


                    if(!DataUtils.isNotEmpty(s)){
                        continue;
                    }

                    VideoItem item = new VideoItem();
                    item.setId(id);
                    item.setPath(s);
                    result.getList().add(item);
                }
            }

        }catch(Exception e){
            LogUtil.e("获取数据出错："+e.getMessage());
            throw LoadException.wrap(new RuntimeException(e.getMessage()));
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void loadData(final int page, final Handler handler, final LoadAction action) {
        super.loadData(page, handler, action);

        // The query and file copies run off the main thread, and the result reaches the handler
        // only through the posted Message.
        loadThread = new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    LoadResult loadResult;
                    // 0 loads images, 1 audio, 2 video; any other value falls back to images.
                    switch(queryType) {
                        case 0:
                            loadResult = loadImages(page);
                            break;
                        case 1:
                            loadResult = loadAudios(page);
                            break;
                        case 2:
                            loadResult = loadVideos(page);
                            break;
                        default:
                            loadResult = loadImages(page);
                            break;
                    }
                    // On success, what takes the result's own code and obj carries the AlbumList;
                    // on a LoadException, what is -1 and obj is the exception.
                    msg.what = loadResult.getCode();
                    msg.obj = loadResult;
                } catch (LoadException e) {
                    e.printStackTrace();
                    //加载异常消息
                    msg.what = -1;
                    msg.obj = e;
                }
                //输出类型
                msg.arg1 = action.ordinal();
                //分派
                msg.sendToTarget();
            }
        };
        loadThread.start();
    }

    @Override
    protected void onPause() {
        // Only when the activity is really closing are Glide's memory cache and the adapter
        // selection cleared; any error there is logged and pause still goes on.
        if(isFinishing()) {
            LogUtil.e("清理查找线程");
            try {
                Glide.get(this).clearMemory();
                adapter.clearSelection();
            }
            catch (Exception e) {
                LogUtil.e("清除新窗口中的下拉刷新的线程出错了");
            }
        }
        super.onPause();
    }

    @Event(R.id.btn_OK)
    private void btn_OKClick(View v) {
        // Result code 1 returns the selection; if the limit is exceeded the screen stays open.
        if(!this.finishWithSelection(1)) {
            return;
        }
        finish();
    }

    @Event(R.id.back)
    private void backClick(View v) {
        // Result code 0 clears the selection and always returns true, so the screen closes.
        if(!this.finishWithSelection(0)) {
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if(!this.finishWithSelection(0)) {
            return ;
        }
        super.onBackPressed();
    }

    /**
     * The request code doubles as the result code passed to setResult, so callers see 1 for
     * confirm and 0 for cancel.
     */
    private boolean finishWithSelection(int requestCode) {
        Intent intent = new Intent();

        if(requestCode==1){
            List<MediaItem> selectedItems = this.adapter.getSelectedItems();

            int count = selectedItems.size();
            // Example: with 3 already chosen, a limit of 5 and 3 new picks, 6 > 5, so a toast is
            // shown, no result is set and false is returned.
            if(this.selectedCount + count>this.maxCount) {
                ToastUtil.showToast(this.getApplicationContext(), "图片选择数量超过限制！", 2000);
                return false;
            }

            // The chosen paths go back in extra "selectItems", in the order the adapter lists
            // them.
            ArrayList<String> stringArray = new ArrayList<String >(count);
            for (MediaItem item:selectedItems){
                stringArray.add(item.getPath());
            }
            intent.putStringArrayListExtra("selectItems",stringArray);
        }
        else {
            // On cancel the selection is cleared and the result carries no paths.
            this.adapter.clearSelection();
        }

        setResult(requestCode, intent);

        return true;
    }
}
