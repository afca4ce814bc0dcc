/*
 * Lets a logged-in user write a titled rich-text piece, insert pictures, recordings and videos
 * into it, and submit it to the server. Picked media arrive in onActivityResult and go through
 * insertMedia and processMedia, where a worker thread makes picture thumbnails. The media are then
 * appended to the editor as HTML and recorded in mediaItems. Sending runs sendButtonClick, which
 * checks the input and shrinks large pictures; then uploadAll, whose worker thread uploads each
 * media type and rewrites src attributes through buildContent; then sendPost, which submits the
 * form. Worker threads report back through Handlers built on the main thread, and onPause tears
 * down the shared dialogs, handlers and threads.
 */
package cn.melrenia.qjm.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.albums.MainActivity;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.http.RequestCallback;
import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.api.response.ApiResponse;
import cn.melrenia.qjm.api.response.UploadedFile;
import cn.melrenia.qjm.bean.entity.ConfirmResponse;
import cn.melrenia.qjm.util.BitmapConverter;
import cn.melrenia.qjm.util.DeviceUtil;
import cn.melrenia.qjm.util.DialogUtil;
import cn.melrenia.qjm.util.FileUtil;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.util.PathUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.wasabeef.richeditor.RichEditor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReporterReport extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.news_title)
    private EditText newsTitleView;

    @ViewInject(R.id.news_content)
    private RichEditor contentEditor;

    @ViewInject(R.id.btn_select_images)
    private ImageButton selectImagesButton;

    @ViewInject(R.id.btn_select_audio)
    private ImageButton selectAudioButton;

    @ViewInject(R.id.btn_select_video)
    private ImageButton selectVideoButton;

    @ViewInject(R.id.btn_send)
    private ImageButton sendButton;

    /**
     * Media already inserted into the editor, in the order they were appended. Before upload,
     * large pictures are pointed at their compressed copies. The list is cleared only after the
     * server confirms a send.
     */
    private List<MediaItem> mediaItems = new LinkedList<>();
    /**
     * Taken from the views when send is pressed; sendPost later reads titleText, not the live text
     * field.
     */
    private String contentHtml, titleText;

    /**
     * True from the start of a send until a failure or reply resets it. While it is true, the send
     * button is disabled and the hardware back key is swallowed.
     */
    private boolean sending = false;
    /**
     * No method here assigns it, so the form always carries catid -1.
     */
    private int categoryId = -1;
    private String tmpDirName = "uploadTmp";
    /**
     * Set only in onCreate, for a logged-in user. It holds the compressed picture copies and is
     * deleted recursively in onPause once the screen is finishing.
     */
    private String tmpDirPath = "";

    /**
     * progressDialog shows the send and its outcome, imageDialog the picture-compression step, and
     * processDialog the thumbnail step of an insert. Any of them may be null, because onPause and
     * the dialogs' own confirm buttons null them.
     */
    private SweetAlertDialog progressDialog, imageDialog,processDialog;
    /**
     * Each handler is created on the main thread, so a message from its worker thread is handled
     * where views can be touched.
     */
    private Handler uploadHandler,processHandler;
    private Thread uploadThread,processThread;
    private AppContext appContext;
    /**
     * Read from the "targetid" intent extra in onCreate and sent with both the upload and the
     * final form.
     */
    private String targetId = "0";

    /**
     * Filled by uploadType on the upload thread, possibly across several requests. buildContent
     * reads it, and it is emptied at the start of every uploadAll.
     */
    private List<UploadedFile> uploadedFiles = new ArrayList<>();
    /**
     * The distinct media types among mediaItems; one upload request is made per entry.
     */
    private Set<Integer> uploadTypes = new HashSet<>();
    private boolean permissionGranted = false;
    @Event(R.id.back)
    private void back(View view) {
        // Shows the same exit prompt as the hardware back key, but this button is not blocked
        // while a send is running.
        showExitConfirm();
    }

    @Event(R.id.btn_select_audio)
    private void selectAudio(View view) {
        // The recorder opens only if permissionGranted is true when the check below runs. On API
        // 23 and later the flag is written by the listener callbacks; on older systems it is set
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            // After a denial the warning dialog is shown, and dismissing it clears
                            // the flag again.
                            DialogUtil.createWarningDialog(ReporterReport.this, "用户拒绝了" + getString(R.string.app_name) + "的权限申请", "由于没有获取到授权，此功能不可用", new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    permissionGranted = false;
                                }
                            }).show();
                        }

                        @Override
                        public void onPermissionGranted() {
                            permissionGranted = true;
                            LogUtil.e("App已经成功获得授权");
                        }
                    }).setDeniedMessage("由于上次使用时，您拒绝了App的权限请求\n\n"
                    + "如果您需要继续使用 \n\n"
                    + "请务必点击 [设置] 然后点击 [权限] 在列表中打开 " + getString(R.string.app_name) + " 的权限请求.")
                    .setRationaleMessage(getString(R.string.app_name) + " 正在申请读取录音文件的权限\n\n"
                            + "App需要此权限来获取录音文件作为稿件附件上传\n\n"
                            + "请在后续弹出的对话框中点击[允许/授权]\n\n"
                            + " 否则拒绝此权限您将无法使用此功能.")
                    .setRationaleConfirmText("确定")
                    .setDeniedCloseButtonText("拒绝")
                    .setGotoSettingButtonText("设置")
                    .setPermissions(new String[]{Manifest.permission.RECORD_AUDIO})
                    .check();

        } else {
            // Before API 23 permissions are granted at install time, so no runtime request is
            // made.
            permissionGranted = true;
        }
        if (permissionGranted) {
            try {
                // Uses request code 1, the same as the picker. onActivityResult tells the two
                // apart by result code: the recorder answers RESULT_OK, the picker answers 1.
                Intent soundIntent = new Intent("android.provider.MediaStore.RECORD_SOUND");
                startActivityForResult(soundIntent, 1);
            }catch (ActivityNotFoundException notFoundException){
                LogUtil.e("选择录音程序时出现错误，没有找到系统的录音程序");
                DialogUtil.createErrorDialog(this,"出现错误","App找不到系统录音程序，似乎您的手机并不支持录音或者您的手机系统拒绝了App使用该功能",new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                    }
                }).show();
            }
        }
    }

    @Event(R.id.btn_select_images)
    private void selectImage(View view) {
        // Type 0 is picture in MediaItem's numbering.
        openPicker(0);
    }

    @Event(R.id.btn_select_video)
    private void selectVideo(View view) {
        // Type 2 is video.
        openPicker(2);
    }


    @Event(R.id.btn_send)
    private void sendButtonClick(View view) {
        // Both values are snapshotted first, because the upload thread and sendPost run later and
        // use these fields rather than the views.
        titleText = newsTitleView.getText().toString();
        contentHtml = contentEditor.getHtml();
        // Hides the soft keyboard using the send button's window token before any dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The order of checks is network, then login, then content. Only the HTML body must be
        // non-empty; an empty title passes.
        if (!appContext.isNetworkConnected()) {
            DialogUtil.createAutoCloseDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }
        final UserInfo userInfo = appContext.getLoginUser();
        if (userInfo != null && userInfo.getUid() > -1) {
            if (StringUtil.isEmpty(contentHtml)) {
                DialogUtil.createAutoCloseDialog(this, "缺少内容", "请输入内容", 1000).show();
                return;
            }
            // The send is marked as running before compression. Each later path that abandons the
            // send calls setSending(false).
            setSending(true);
            // Leftover dialogs are dropped so that showProcessingDialog and showSendingDialog
            // build fresh ones. With an existing instance, those methods only toggle it.
            if(imageDialog!=null){
                imageDialog.dismiss();
                imageDialog = null;
            }

            if(progressDialog!=null){
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Creates imageDialog, which the compression loop below dismisses.
            showProcessingDialog();

            // i records whether the current picture should be switched to the copy in tmpDirPath:
            // 1 means switch, 0 means keep the original path.
            int i = 0;
            for (MediaItem item : mediaItems) {
                if (item.type == 0) {
                    // The return value is ignored; when the directory already exists, mkdir simply
                    // returns false.
                    new File(tmpDirPath).mkdir();
                    String destName = tmpDirPath + "/" + FileUtil.getFileName(item.path);
                    i = new File(destName).exists() ? 1 : 0; // only a compressed copy is written there
                    // When a copy from an earlier send already exists, i is already 1, so no new
                    // compression runs and the item is pointed at that copy.
                    if (!new File(destName).exists()) {
                        try {
                            Size size = BitmapConverter.getImageSize(item.path);
                            // Only pictures with a side over 1080 are compressed. A 4000x3000
                            // photo is compressed to destName and redirected there; a 1080x720 one
                            // fails both tests, keeps i = 0 and is uploaded from its original
                            // path.
                            if (size.getWidth() > 1080 || size.getHeight() > 1080) {
                                BitmapConverter.compressImage(item.path, destName, 800, 70);
                                i = 1;
                            } else {
                                i = 0;
                            }
                        } catch (IOException e) {
                            // On failure the picture keeps its original path because i is still 0.
                            // The send flag is released here, but the loop and the upload step
                            // after it still run.
                            DialogUtil.createErrorDialog(this, "", "图片压缩失败.", null).show();
                            LogUtil.e("文件压缩失败");
                            e.printStackTrace();
                            setSending(false);
                            imageDialog.dismiss();
                        }
                    }
                    //处理完成，设置path
                    if (i != 0) item.setPath(destName);
                }
            }
            // The compression step is finished, so its dialog is closed before the network-type
            // check.
            imageDialog.dismissWithAnimation();
            // On anything but Wi-Fi, the upload waits for the user to confirm. Cancelling releases
            // the send flag and leaves the draft unchanged.
            if(NetworkUtil.getNetworkType(appContext)!= NetworkUtil.NetworkType.WIFI) {
                DialogUtil.createConfirmDialog(this, "流量提示:", "您正在使用流量上传图片！您确定要继续吗？", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        uploadAll();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        setSending(false);
                        dialog.dismissWithAnimation();
                    }
                }).show();
            }else{
                uploadAll();
            }

        } else {
            // Without a valid login (uid above -1), nothing is sent and the login screen is
            // opened.
            DialogUtil.createAutoCloseDialog(this, "",
                    "您当前还未登录，请登录后再进行操作.", 2000).show();
            ToastUtil.openLogin(this);
        }
    }


    //选择发送的内容
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The media picker replies with result code 1 (RESULT_OK is -1). It sends the chosen paths
        // in "selectItems" and a single "type" that is applied to every path. data must be
        // non-null on this path.
        if (resultCode == 1) {
            List<String> items = data.getStringArrayListExtra("selectItems");
            List<MediaItem> medias = new ArrayList<>(items.size());
            for (String item : items) {
                medias.add(new MediaItem(item, data.getIntExtra("type", 0)));
            }
            insertMedia(medias);
        }
        // The recorder's reply: RESULT_OK on request code 1.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Starts from the decoded URI text. This is either a file URI or a content URI, and it
            // is kept as the path unless the lookup below finds a file path.
            String taskPath = Uri.decode(data.getDataString());
            // A recorder may hand back the media store's row in place of a file.
            Cursor cursor = "content".equals(data.getData().getScheme()) ? getContentResolver().query(data.getData(), new String[]{MediaStore.Audio.Media.DATA}, null, null, null) : null;
            // When the media store returns a row, its DATA column (a file path) replaces the URI
            // text. The cursor is closed whether or not a row was found.
            if (cursor != null && cursor.moveToFirst()) taskPath = cursor.getString(0);
            if (cursor != null) cursor.close();
            // A recorder normally sends no "type" extra, so the item falls back to type 1 (audio).
            MediaItem audioItem = new MediaItem(taskPath, data.getIntExtra("type", 1));
            ArrayList<MediaItem> audioItems = new ArrayList<>();
            audioItems.add(audioItem);
            insertMedia(audioItems);
        }
        // The superclass sees the result only after this screen has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before injection, because x.view().inject
        // binds the @ViewInject fields and @Event handlers against this content view.
        setContentView(R.layout.reporter_post);
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        appContext = (AppContext) getApplication();
        ToastUtil.setupActivity(this);
        // Read once here; uploadType and sendPost send it as targetid.
        targetId = ToastUtil.getExtra(getIntent(),"targetid");
        String label = getIntent().getStringExtra("label");
        // An optional "label" extra replaces the screen title.
        if (!StringUtil.isEmpty(label))
            titleView.setText(label);
        UserInfo userInfo = appContext.getLoginUser();
        LogUtil.e("user:" + (userInfo != null ? String.valueOf(userInfo.getUid()) : "null"));
        if (userInfo != null && userInfo.getUid() > -1) {
            // The temp directory is resolved only for a logged-in user. Otherwise the screen
            // finishes and tmpDirPath stays empty.
            tmpDirPath = PathUtil.getDirPath(tmpDirName);
            // The media buttons start disabled. initEditor's focus listener enables them only
            // while the content editor has focus.
            selectImagesButton.setEnabled(false);
            selectAudioButton.setEnabled(false);
            selectVideoButton.setEnabled(false);
            initEditor();
        } else {
            ToastUtil.showToast(appContext, "您当前还未登录，请登录后再进行操作.", 2000);
            ToastUtil.openLogin(this);
            // Closes this screen so it is not left behind the login screen.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Only progressDialog is handled here; onPause has normally cleared all three dialogs
        // already.
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While a send is running, back does nothing. Otherwise it goes through the exit
            // prompt; returning true keeps the system from closing the activity directly.
            if (sending) return true;
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Dialogs are released on every pause, not only when finishing. Callbacks that arrive
        // later then find null and skip their dialog updates, which is why the handlers and HTTP
        // callbacks test for null.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(imageDialog!=null){
                imageDialog.dismiss();
                imageDialog = null;
            }
            if(processDialog!=null){
                processDialog.dismiss();
                processDialog = null;
            }

            // Only when the screen is really closing: temp copies are deleted, queued messages are
            // dropped, the handlers are nulled and the worker threads are interrupted. The upload
            // thread checks uploadHandler for null before posting its result.
            if (this.isFinishing()) {
                FileUtil.deleteRecursively(new File(tmpDirPath));
                if (uploadHandler != null) {
                    uploadHandler.removeCallbacksAndMessages(null);
                    uploadHandler = null;
                }
                if (processHandler != null) {
                    processHandler.removeCallbacksAndMessages(null);
                    processHandler = null;
                }
                if (uploadThread != null)
                    uploadThread.interrupt();
                if (processThread != null)
                    processThread.interrupt();
                uploadThread = null;
                processThread = null;
            }
        } catch (Exception e) {

        }
        super.onPause();
    }


    private void showExitConfirm() {
        // Confirming finishes the activity; cancelling only closes the prompt.
        DialogUtil.createConfirmDialog(this, "提示",
                "未发送的信息将丢失，你确定退出吗？", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        finish();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                    }
                }
        ).show();
    }

    /**
     * With an existing dialog this toggles it, showing it if hidden and dismissing it if visible.
     * Otherwise a new progress dialog is built and shown.
     */
    private void showSendingDialog() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing())
                progressDialog.show();
            else {
                progressDialog.dismissWithAnimation();
            }
        } else {
            progressDialog = DialogUtil.createProgressDialog(this, "正在发送，请稍候...");
            // The back key opens a cancel prompt over the dialog. Confirming only closes the
            // progress dialog; nothing here stops the upload thread or the request.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        DialogUtil.createPromptDialog(ReporterReport.this, "退出提示", "您确定要取消发送吗?", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                try {
                                    if (progressDialog != null)
                                        progressDialog.dismissWithAnimation();
                                } catch (Exception e) {

                                }
                            }
                        }).show();
                        // Consuming back keeps the dialog from being dismissed by the default key
                        // handling.
                        return true;
                    }
                    return false;
                }
            });
            progressDialog.show();
        }
    }

    private void showProcessingDialog() {
        // Same toggle-or-create logic as showSendingDialog, applied to imageDialog.
        if (imageDialog != null) {
            if (!imageDialog.isShowing())
                imageDialog.show();
            else {
                imageDialog.dismissWithAnimation();
            }
        } else {
            imageDialog = DialogUtil.createProgressDialog(this, "正在处理图片...");
            imageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Confirming closes the prompt and the compression dialog. The compression
                        // loop runs on the main thread and is not interrupted by this.
                        DialogUtil.createPromptDialog(ReporterReport.this, "退出提示", "您确定要取消发送吗?", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                try {
                                    dialog.dismissWithAnimation();
                                    if (imageDialog != null)
                                        imageDialog.dismissWithAnimation();
                                } catch (Exception e) {

                                }
                            }
                        }).show();
                        return true;
                    }
                    return false;
                }
            });
            imageDialog.show();
        }
    }


    //上传所有的文件
    private void uploadAll() {
        // Emptied so that a retry does not mix URLs from an earlier attempt into buildContent.
        uploadedFiles.clear();
        // Any pending messages of the previous handler are dropped before the new one is
        // installed.
        if (uploadHandler != null) {
            uploadHandler.removeCallbacksAndMessages(null);
            uploadHandler = null;
        }

        // One entry per type present. For example, items of types 0, 0 and 2 give {0, 2}, so two
        // requests are made. HashSet iteration order decides which is sent first.
        uploadTypes.clear();
        for (MediaItem item : mediaItems) {
            uploadTypes.add(item.getType());
        }
        // Created on the main thread. what == 1 carries the rewritten HTML for sendPost; any other
        // value carries the error text shown in the send dialog.
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    //成功
                    LogUtil.e("------------------------所有处理准备完毕，开始发送最终的内容--------------------------------");
                    sendPost((String) msg.obj);
                } else {
                    //发送失败
                    setSending(false);
                    if (progressDialog != null) {
                        progressDialog.setTitleText("发送失败");
                        progressDialog.setContentText("服务器端返回错误信息：" + msg.obj);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                progressDialog = null;
                            }
                        });
                        // Switches the progress dialog to SweetAlertDialog's error style (1), and
                        // its confirm button then closes it.
                        progressDialog.changeAlertType(1);
                    }
                }

            }
        };
        // Uploads the types one after another, then builds the content. The first RuntimeException
        // skips the remaining types and reports its message. buildContent runs on this worker
        // thread.
        uploadThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                String result = "";
                try {
                    Iterator<Integer> iterator = uploadTypes.iterator();
                    while (iterator.hasNext()) {
                        int key = (int) iterator.next();
                        LogUtil.e("正在发送type为：" + key + "的附件,types:" + uploadTypes.size());
                        uploadType(key);
                    }
                    result = buildContent();
                    message.what = 1;
                    message.obj = result;
                } catch (RuntimeException ex) {
                    message.what = 0;
                    message.obj = ex.getMessage();
                }
                if (uploadHandler != null) { // onPause drops it when the screen finishes
                    uploadHandler.sendMessage(message);
                }
            }
        };
        uploadThread.start();
        // The sending dialog appears right after the thread starts; imageDialog was dismissed
        // before this method.
        showSendingDialog();
    }

    /**
     * Sends every MediaItem of one type in a single multipart request and adds the server's
     * UploadedFile entries to uploadedFiles. Any failure is rethrown as a RuntimeException so that
     * uploadAll's catch reports it.
     */
    private void uploadType(int type) {
        final UserInfo userInfo = appContext.getLoginUser();
        if (userInfo != null && userInfo.getUid() > -1) {
            String url = "http://file.news-portal.example/index.php";
            // The first map supplies the routing parameters (c, a, imageCompressBorder) and the
            // second the user's fields. HttpClient.buildParams combines them into the request.
            RequestParams entity = HttpClient.buildParams(url, new HashMap<String, Object>() {
                {
                    put("c", "UploadFile");
                    put("a", "app");
                    put("imageCompressBorder", 0);
                }
            }, new HashMap<String, Object>() {
                {
                    put("uid", userInfo.getUid());
                    put("userid", userInfo.getUid());
                    put("account", userInfo.getAccount());
                    put("password", userInfo.getPassword());
                    put("roleid", String.valueOf(userInfo.getRoleId()));
                    put("realname", userInfo.getRealName());
                    put("telephone", userInfo.getTelephone());
                    put("targetid", targetId);
                    put("push_channel_id", DeviceUtil.getDeviceId());
                    put("pushid", DeviceUtil.getDeviceId());
                }
            });
            // File fields are numbered per request. With three pictures and one video, the picture
            // request carries file0 to file2 and the video request carries file0.
            int i = 0;
            for (MediaItem item : mediaItems) {
                if (item.getType() == type) {
                    String filePath = item.getPath().replaceAll("file://", "");
                    File file = new File(filePath);
                    LogUtil.e("需要发送的文件:" + file.getAbsolutePath());
                    entity.addBodyParameter("file" + i, file);
                    i++;
                }
            }

            entity.setMultipart(true);
            // func chooses the server handler: 0 is image, 1 is audio, 2 is video, and any other
            // type goes to the generic file handler.
            switch (type) {
                case 0:
                    entity.addQueryStringParameter("func", "uploadimage");
                    break;
                case 1:
                    entity.addQueryStringParameter("func", "uploadaudio");
                    break;
                case 2:
                    entity.addQueryStringParameter("func", "uploadvideo");
                    break;
                default:
                    entity.addQueryStringParameter("func", "uploadfile");
                    break;
            }
            try {
                // requestSync's return value is used as the response text and parsed as a list of
                // UploadedFile.
                Object results = HttpClient.requestSync(entity, String.class);
                ApiResponse<UploadedFile> resp = ApiResponse.parse(ApiResponse.class, UploadedFile.class, (String) results);
                // A null parse gives a generic failure. An unsuccessful reply carries the server's
                // message.
                if (resp == null) throw new RuntimeException("操作失败.");
                if (!resp.isSuccess()) throw new RuntimeException(resp.getMessage());
                uploadedFiles.addAll(resp.getData());
            } catch (Throwable e) {
                // Wrapping a Throwable gives a message equal to the cause's toString, so the
                // dialog shows the exception class name before the original message.
                throw new RuntimeException(e);
            }
        } else {
            // With no valid login this type is skipped without throwing, so the upload goes on and
            // buildContent runs without files for it.
            DialogUtil.createAutoCloseDialog(this, "未登录",
                    "请重新登录用户中心.", 2000).show();
        }
    }


    private void initEditor() {
        // Fixed editor height, font size, text colour and placeholder.
        contentEditor.setEditorHeight(400);
        contentEditor.setEditorFontSize(18);
        contentEditor.setEditorFontColor(Color.BLACK);
        contentEditor.setPlaceholder("点击此处输入内容...");
        // The picture, audio and video buttons follow the editor's focus, so media can be inserted
        // only while the content editor is focused.
        contentEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                selectImagesButton.setEnabled(b);
                selectAudioButton.setEnabled(b);
                selectVideoButton.setEnabled(b);
            }
        });
        // The title field gets focus first, which keeps the media buttons disabled until the user
        // taps the editor.
        newsTitleView.requestFocus();
    }

    private void setSending(boolean sending) {
        // The button state and the flag are always changed together.
        sendButton.setEnabled(!sending);
        this.sending = sending;
    }

    /**
     * Called on the main thread by uploadHandler with the rewritten HTML. It posts the title,
     * content and user fields to the contribute endpoint and turns progressDialog into the result.
     */
    private void sendPost(final String content) {
        final UserInfo userInfo = appContext.getLoginUser();
        if (userInfo != null && userInfo.getUid() > -1) {
            String url = null;
            try {
                Map<String, Object> parameters = new HashMap<>(1);
                parameters.put("uuid", DeviceUtil.getDeviceId());
                // The device id goes in the URL as uuid. A RuntimeException while building the URL
                // ends the send with an error dialog.
                url = ApiClient.buildUrl("http://www.news-portal.example/index.php", "xml|contribute", parameters);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                DialogUtil.createErrorDialog(this, "未知错误", "请重试.如果错误重复出现，请联系我们！", null).show();
                return;
            }
            // Unlike the upload request, roleid is sent as the raw value here, not as a String.
            RequestParams entity = HttpClient.buildParams(url, null, new HashMap<String, Object>() {
                {
                    put("title", titleText);
                    put("content", content);
                    put("catid", categoryId);
                    put("uid", userInfo.getUid());
                    put("userid", userInfo.getUid());
                    put("account", userInfo.getAccount());
                    put("password", userInfo.getPassword());
                    put("roleid", userInfo.getRoleId());
                    put("realname", userInfo.getRealName());
                    put("telephone", userInfo.getTelephone());
                    put("targetid", targetId);
                    put("push_channel_id", DeviceUtil.getDeviceId());
                    put("pushid", DeviceUtil.getDeviceId());
                }
            });

            setSending(true);
            try {
                // A cache size of 0 keeps xUtils from caching this response.
                entity.setCacheSize(0);
                HttpClient.send(entity, new RequestCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // A cancelled request shows its message in the error style.
                        if (progressDialog == null) return; // onPause closed it when the screen was left
                        progressDialog.setTitleText("发送失败");
                        progressDialog.setContentText(cex.getMessage());
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                progressDialog = null;
                            }
                        });
                        progressDialog.changeAlertType(1);
                    }

                    @Override
                    public void onErr(String msg) {
                        // The send flag is released before the null check, so the button comes
                        // back even when the dialog is gone.
                        setSending(false);
                        LogUtil.e("出现错误：" + msg);
                        if (progressDialog == null) return; // onPause closed it when the screen was left
                        progressDialog.setTitleText("发送失败");
                        progressDialog.setContentText(msg);
                        progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                progressDialog = null;
                            }
                        });
                        progressDialog.changeAlertType(1);
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSucc(final String result, UriRequest mUriRequest) {
                        setSending(false);
                        ConfirmResponse confirm;
                        try {
                            // The reply is parsed into a ConfirmResponse. A parse exception, a
                            // null result and an unsuccessful confirm each end in the error style
                            // with their own message.
                            confirm = ConfirmResponse.parse(result);
                        } catch (Exception ex) {
                            if (progressDialog == null) return; // onPause closed it when the screen was left
                            progressDialog.setTitleText("发送失败");
                            progressDialog.setContentText("服务器端返回错误：" + ex.getMessage());
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    progressDialog = null;
                                }
                            });
                            progressDialog.changeAlertType(1);
                            ex.printStackTrace();
                            setSending(false);
                            return;
                        }

                        if (confirm == null) {
                            if (progressDialog == null) return; // onPause closed it when the screen was left
                            progressDialog.setTitleText("发送失败");
                            progressDialog.setContentText("服务器没有返回确认信息.");
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    progressDialog = null;
                                }
                            });
                            progressDialog.changeAlertType(1);
                            setSending(false);
                            return;
                        }
                        if (confirm.isSuccess()) {
                            //成功
                            mediaItems.clear();
                            newsTitleView.setText("");
                            contentHtml = "";
                            contentEditor.setHtml("");
                            if (progressDialog == null) return; // onPause closed it when the screen was left
                            progressDialog.setTitleText("发送成功");
                            progressDialog.setContentText("信息已经保存到服务器");
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    progressDialog = null;
                                }
                            });
                            // Type 2 is SweetAlertDialog's success style.
                            progressDialog.changeAlertType(2);
                        } else {
                            if (progressDialog == null) return; // onPause closed it when the screen was left
                            progressDialog.setTitleText("发送失败");
                            progressDialog.setContentText(confirm.getMessage());
                            progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    progressDialog = null;
                                }
                            });
                            progressDialog.changeAlertType(1);
                            setSending(false);
                            return;
                        }
                    }
                });
            } catch (Exception ex) {
                // Handles an exception thrown synchronously by HttpClient.send; failures reported
                // later arrive through onErr or onCancelled instead.
                progressDialog.setTitleText("发送失败");
                progressDialog.setContentText(ex.getMessage());
                progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        progressDialog = null;
                    }
                });
                progressDialog.changeAlertType(1);
                setSending(false);
            }
        } else {
            DialogUtil.createAutoCloseDialog(this, "未登录",
                    "请重新登录用户中心.", 2000).show();
        }
    }

    private void insertMedia(List<MediaItem> models) {
        final List<MediaItem> items = models;
        // Reverses the caller's list in place, so the items are appended in the reverse of the
        // order in which they were received. A pick of [a, b, c] appears in the editor as c, b, a.
        Collections.reverse(items);
        // Replaces processHandler on every insert. On success each item's HTML snippet is appended
        // and the item is recorded; on failure nothing is appended.
        processHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Maps each original path to its thumbnail path, or to "" for audio and video.
                    Map<String, String> results = (Map<String, String>) msg.obj;
                    for (MediaItem item : items) {
                        String imgHtml = null;
                        switch (item.getType()) {
                            case 2:
                                imgHtml = "&nbsp;<p class=\"p-video\"><video id=\"tmpVedio0\" class=\"edui-upload-video  vjs-default-skin  video-js uploadVideo\" controls=\"\" preload=\"none\" width=\"100%\" height=\"280\" src=\"" + item.getPath() + "\" data-setup=\"{}\" poster=\"http://www.news-portal.example/asset/portal/videopriview.png\"><source src=\"" + item.getPath() + "\" type=\"video/mp4\"/></video></p>&nbsp;<br>";
                                // Appends the snippet to the current HTML, or uses it alone when
                                // the editor is empty. The video and its source both point at the
                                // local path; the poster image is fixed.
                                contentEditor.setHtml(StringUtil.isEmpty(contentEditor.getHtml()) ? imgHtml : contentEditor.getHtml() + imgHtml);
                                break;
                            case 1:
                                imgHtml = "&nbsp;<p class=\"p-audio\"><audio id=\"tmpAudio0\" class=\"edui-upload-audio  audio-js uploadAudio\" controls=\"\" preload=\"none\" width=\"100%\" height=\"30\" src=\"" + item.getPath() + "\"><source src=\"" + item.getPath() + "\" type=\"audio/mp3\"/></audio></p>&nbsp;<br>";
                                contentEditor.setHtml(StringUtil.isEmpty(contentEditor.getHtml()) ? imgHtml : contentEditor.getHtml() + imgHtml);
                                break;
                            default:
                                // The picture tag shows the thumbnail's absolute path, and alt
                                // keeps the original path. The original path is what mediaItems
                                // uploads.
                                imgHtml = "&nbsp;<p class=\"p-image\"><img src=\"" + (new File(results.get(item.getPath()))).getAbsolutePath() + "\" alt=\"" + item.getPath() + "\"></p>&nbsp;<br>";
                                contentEditor.setHtml(StringUtil.isEmpty(contentEditor.getHtml()) ? imgHtml : contentEditor.getHtml() + imgHtml);
                                break;
                        }
                        // Items join mediaItems only once their HTML is in the editor, so an
                        // upload only includes media that appear in the content.
                        mediaItems.add(item);
                    }
                    if (processDialog != null)
                        processDialog.dismiss();
                } else {
                    // The thumbnail dialog turns into an error whose confirm button clears
                    // processDialog.
                    if (processDialog != null) {
                        processDialog.setTitleText("操作失败");
                        processDialog.setContentText("处理图片过程中发生错误,请重试.");
                        processDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                processDialog = null;
                            }
                        });
                        processDialog.changeAlertType(1);
                    }
                }
            }
        };
        processMedia(items);
        return;
    }

    /**
     * For each uploaded file, rewrites the src of img, audio and video elements, and of the source
     * children of audio and video, to the file's URL. Wrapper tags are then stripped.
     */
    private String buildContent() {
        String content = contentEditor.getHtml();
        if (uploadedFiles != null) {
            Document doc = Jsoup.parse(content);
            Iterator<UploadedFile> fiter = uploadedFiles.iterator();
            while (fiter.hasNext()) {
                UploadedFile next = fiter.next();
                Elements imgNodes = doc.select("img[src]");
                Iterator<Element> niter = imgNodes.iterator();
                while (niter.hasNext()) {
                    Element element = niter.next();
                    // A match needs the file name to occur after the start of src. For example,
                    // "/storage/x/abc.mp3" contains "abc.mp3" at index 11, so it is replaced; a
                    // src that begins with the name gives 0 and is left alone.
                    if (element.attr("src").trim().lastIndexOf(next.getFileName()) > 0) {
                        element.attr("src", next.getUrl());
                    }
                }
            }

            Iterator<UploadedFile> fiter3 = uploadedFiles.iterator();
            while (fiter3.hasNext()) {
                UploadedFile next = fiter3.next();
                Elements audioNodes = doc.select("audio[src]");
                Iterator<Element> niter3 = audioNodes.iterator();
                while (niter3.hasNext()) {
                    Element element = niter3.next();
                    if (element.attr("src").trim().lastIndexOf(next.getFileName()) > 0) {
                        element.attr("src", next.getUrl());
                    }
                    // Audio and video carry their path twice, on the element and on its source
                    // child, so both are rewritten.
                    Elements audioSubNodes = element.children().select("source[src]");
                    Iterator<Element> audioSubIter = audioSubNodes.iterator();
                    while (audioSubIter.hasNext()) {
                        Element element1 = audioSubIter.next();
                        if (element1.attr("src").trim().lastIndexOf(next.getFileName()) > 0) {
                            element1.attr("src", next.getUrl());
                        }
                    }
                }
            }

            Iterator<UploadedFile> fiter2 = uploadedFiles.iterator();
            while (fiter2.hasNext()) {
                UploadedFile next = fiter2.next();
                Elements videoNodes = doc.select("video[src]");
                Iterator<Element> niter2 = videoNodes.iterator();
                while (niter2.hasNext()) {
                    Element element = niter2.next();
                    if (element.attr("src").trim().lastIndexOf(next.getFileName()) > 0) {
                        element.attr("src", next.getUrl());
                    }
                    Elements videoSubNodes = element.children().select("source[src]");
                    Iterator<Element> videoSubIter = videoSubNodes.iterator();
                    while (videoSubIter.hasNext()) {
                        Element element1 = videoSubIter.next();
                        if (element1.attr("src").trim().lastIndexOf(next.getFileName()) > 0) {
                            element1.attr("src", next.getUrl());
                        }
                    }
                }
            }
            // Jsoup serializes a whole document, adding html, head and body wrappers around the
            // fragment.
            content = doc.toString();
        }

        // Removes those literal wrapper tags so that only the body markup is posted.
        content = content.replaceAll("<html>", "");
        content = content.replaceAll("</html>", "");
        content = content.replaceAll("<body>", "");
        content = content.replaceAll("</body>", "");
        content = content.replaceAll("<head>", "");
        content = content.replaceAll("</head>", "");
        return content;
    }


    private void openPicker(int type) {
        // Picker type 0 is pictures, 1 audio and 2 video; any other value falls back to 0.
        Intent intent = new Intent(this, MainActivity.class);
        switch (type) {
            case 1:
                intent.putExtra("q_type", 1);
                break;
            case 2:
                intent.putExtra("q_type", 2);
                break;
            default:
                intent.putExtra("q_type", 0);
                break;
        }
        // The picker opens with nothing preselected and allows up to 5 items. It uses request code
        // 1 and replies with result code 1.
        intent.putExtra("selected", 0);
        intent.putExtra("max", 5);
        startActivityForResult(intent, 1);
    }

    /**
     * One piece of inserted media. path may be a file path or a URI string and is switched to a
     * compressed copy before upload; type is 0, 1 or 2.
     */
    class MediaItem {
        private String path;
        private long id;
        // 0: picture, 1: audio, 2: video
        private int type = 0;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MediaItem)) return false;
            if (o == this) return true;
            MediaItem other = (MediaItem) o;
            // Two items are equal when their paths match; identity is checked after the type test.
            return other.path.equals(path);
        }

        @Override
        public int hashCode() {
            // Depends only on id, which no code here assigns, so each item hashes to 17 * 37 + 0 =
            // 629.
            return 17 * 37 + (int) (id ^ (id >>> 32));
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return this.type;
        }

        public MediaItem(String path, int type) {
            this.path = path;
            this.type = type;
        }

        /**
         * Used by sendButtonClick to point a large picture at its compressed copy.
         */
        public void setPath(String path) {
            this.path = path;
        }
    }


    /**
     * Makes a thumbnail beside each picture in the x_images directory and reports
     * path-to-thumbnail pairs to processHandler. The first compression failure sends what 0 and
     * stops the loop.
     */
    private void processMedia(final List<MediaItem> models) {
        processThread = new Thread() {
            @Override
            public void run() {
                super.run();
                String name = "";
                // A LinkedHashMap keeps entries in item order. Two items with the same path share
                // one entry.
                Map<String, String> results = new LinkedHashMap<>();
                for (MediaItem item : models) {
                    name = "";
                    if (item.getType() == 0) {
                        //生成图片压缩缩略图 (beside, not over, a pick that the album copied there)
                        String dir = PathUtil.getDirPath("x_images");
                        // For example, /sdcard/DCIM/a.jpg becomes <x_images dir>/thumb_a.jpg.
                        name = dir + "/thumb_" + FileUtil.getFileName(item.getPath());
                        try {
                            BitmapConverter.compressImage(new File(item.getPath()).getAbsolutePath(), new File(name).getAbsolutePath(), 150, 90);
                        } catch (IOException e) {
                            LogUtil.e("error:" + e.getMessage());
                            e.printStackTrace();
                            // processHandler is read when the message is sent, so the most
                            // recently installed handler receives it.
                            processHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    results.put(item.getPath(), name);
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = results;
                processHandler.sendMessage(msg);
            }
        };
        // The dialog is shown before the thread starts; the handler later dismisses it or turns it
        // into an error.
        processDialog = DialogUtil.createProgressDialog(this, "正在处理...");
        processDialog.show();
        processThread.start();
    }

}
