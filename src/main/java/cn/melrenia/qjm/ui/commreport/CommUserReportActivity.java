/*
 * Lets a user write a report in a rich-text editor, attach images, audio or video, and post it to
 * the server. Picker and recorder results arrive in onActivityResult. processSelectedMedia and
 * compressImages then build thumbnails on a worker thread and hand them to a main-thread Handler,
 * which appends HTML snippets to the editor and records each attachment in selectedItems. Sending
 * runs in order: sendButtonClick checks the input and shrinks large images, startUpload uploads
 * each media type on a worker thread, buildHtmlContent swaps local paths for server URLs, and
 * submitReport posts the final HTML. sendDialog is reused first as the progress spinner and then
 * as the result dialog. onPause closes every dialog and, when the screen is finishing, deletes the
 * temp folder and drops the handlers.
 */
package cn.melrenia.qjm.ui.commreport;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.wasabeef.richeditor.RichEditor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 通用的普通用户举报类
 *
 */
public class CommUserReportActivity extends BaseActivity {

    /**
     * Fields marked with ViewInject are filled by x.view().inject(this) in onCreate, so they are
     * null before that call.
     */
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.news_content)
    private RichEditor editor;
    @ViewInject(R.id.btn_send)
    private ImageButton sendButton;
    @ViewInject(R.id.btn_select_images)
    private ImageButton btnSelectImages;
    @ViewInject(R.id.btn_select_audio)
    private ImageButton btnSelectAudio;
    @ViewInject(R.id.btn_select_video)
    private ImageButton btnSelectVideo;

    /**
     * Taken from getApplication() in onCreate; used for the network check and to read the
     * logged-in user for both requests.
     */
    private AppContext appContext;
    /**
     * Only ever reset to empty after a successful send.
     */
    private String draftTitle;
    /**
     * Snapshot of the editor HTML taken when Send is tapped; used only for the empty-content check
     * there.
     */
    private String contentHtml;

    /**
     * Shown as a spinner by showSendingDialog, then switched in place to an error or success
     * dialog by the upload handler or the submit callbacks. Set to null whenever it is dismissed
     * for good, so those paths check for null first.
     */
    private SweetAlertDialog sendDialog;
    /**
     * Spinner shown while thumbnails are built; turned into an error dialog if thumbnail creation
     * fails.
     */
    private SweetAlertDialog imageDialog;
    /**
     * Spinner shown while sendButtonClick shrinks oversized images before upload.
     */
    private SweetAlertDialog processingDialog;

    /**
     * Attachments already placed in the editor, in insertion order. Added only by the thumbnail
     * handler, path may be redirected to a compressed copy before upload, and cleared after a
     * successful submit.
     */
    private List<MediaItem> selectedItems = new LinkedList<>();

    /**
     * True from the start of a send until a result or failure; while true, onKeyDown swallows the
     * back key.
     */
    private boolean isSending = false;

    /**
     * Sent as "catid" with the report; nothing in this class assigns it, so -1 is what goes out.
     */
    private int categoryId = -1;

    /**
     * Folder name handed to PathUtil.getDirPath in onCreate to resolve tempDir.
     */
    private String tempDirName = "uploadTmp";

    /**
     * Holds compressed copies of large images made at send time; the whole folder is deleted in
     * onPause once the activity is finishing.
     */
    private String tempDir = "";

    /**
     * Read from the "targetid" intent extra in onCreate and sent with both the file upload and the
     * final submit.
     */
    private String targetId = "0";

    /**
     * Server descriptions of the uploaded files, accumulated over all per-type uploads and read by
     * buildHtmlContent on the same worker thread; cleared at the start of every upload.
     */
    private List<UploadedFile> uploadedFiles = new ArrayList<>();

    /**
     * Kept so onPause can interrupt them when the activity finishes.
     */
    private Thread uploadThread, thumbnailThread;

    /**
     * Created with the no-argument Handler constructor on the main thread, so messages posted from
     * the worker threads are handled on the UI thread.
     */
    private Handler uploadHandler, imageHandler;

    /**
     * Distinct media types present in selectedItems; startUpload issues one upload request per
     * entry.
     */
    private Set<Integer> uploadTypes = new HashSet<>();

    /**
     * Set by the permission callbacks, or set directly on systems without runtime permissions;
     * gates launching the recorder.
     */
    private boolean hasAudioPermission = false;

    /**
     * Attachment with a type code: 0 image, 1 audio, 2 video. Any other code is rendered as an
     * image in the editor and uploaded with func "uploadfile".
     */
    class MediaItem {
        private int type = 0;//0:图片 1:音频  2:视频
        private String path;
        /**
         * Never assigned anywhere shown, so it stays 0 for every item.
         */
        private long id;
        public MediaItem(String path, int type) {
            this.path = path;
            this.type = type;
        }

        /**
         * Two items are equal when their paths are equal; the type is ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof MediaItem)) {
                return false;
            }
            if(obj == this) {
                return true;
            }
            return ((MediaItem)obj).path.equals(this.path);
        }

        /**
         * Uses only id, which stays 0, so every item hashes to 17 * 37 + (0 ^ 0) = 629. Equal
         * items therefore always share a hash code.
         */
        @Override
        public int hashCode() {
            return 17 * 37 + (int) (id ^ (id >>> 32));
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }

        /**
         * Called at send time to point an image at its compressed copy in tempDir.
         */
        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * The toolbar back button goes through the same confirm-before-leaving dialog as the hardware
     * back key.
     */
    @Event(R.id.back)
    private void back(View v) {
        showExitConfirm();
    }

    /**
     * Opens the system sound recorder; its result comes back with request code 1 and RESULT_OK. On
     * Android M and later it first asks for RECORD_AUDIO through TedPermission, whose listener
     * sets or clears hasAudioPermission.
     */
    @Event(R.id.btn_select_audio)
    private void selectAudio(View v) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.Builder builder = TedPermission.with(this);

            builder.setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    hasAudioPermission = true;
                    LogUtil.e("App已经成功获得授权");
                }

                @Override
                public void onPermissionDenied(List<String> permissions) {
                    DialogUtil.createWarningDialog(CommUserReportActivity.this, "用户拒绝了" + getString(R.string.app_name) + "的权限申请",
                            "由于没有获取到授权，此功能不可用",new SweetAlertDialog.OnSweetClickListener(){
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    hasAudioPermission = false;
                                }
                            }).show();
                }
            }).
                    setDeniedMessage("由于上次使用时，您拒绝了App的权限请求\n\n如果您需要继续使用 \n\n请务必点击 [设置] 然后点击 [权限] 在列表中打开 " + getString(R.string.app_name) +" 的权限请求.").
                    setRationaleMessage(getString(R.string.app_name) + " 正在申请读取录音文件的权限\n\nApp需要此权限来获取录音文件作为稿件附件上传\n\n请在后续弹出的对话框中点击[允许/授权]\n\n 否则拒绝此权限您将无法使用此功能.").
                    setRationaleConfirmText("确定").
                    setDeniedCloseButtonText("拒绝").
                    setGotoSettingButtonText("设置").
                    setPermissions(new String[]{ Manifest.permission.RECORD_AUDIO }).
                    check();
        } else {
            // Before Android M, permissions are granted at install time, so no runtime request is
            // needed.
            hasAudioPermission = true;
        }

        if(hasAudioPermission) {
            try {
                // If no app on the device handles RECORD_SOUND_ACTION, startActivityForResult
                // throws ActivityNotFoundException, which is shown as an error dialog below.
                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ex) {
                LogUtil.e("选择录音程序时出现错误，没有找到系统的录音程序");
                DialogUtil.createErrorDialog(this, "出现错误", "App找不到系统录音程序，似乎您的手机并不支持录音或者您的手机系统拒绝了App使用该功能",
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }).show();
            }
        }


    }

    /**
     * Opens the album picker in image mode (type 0).
     */
    @Event(R.id.btn_select_images)
    private void selectImage(View v) {
        openMediaPicker(0);
    }

    /**
     * Opens the album picker in video mode (type 2).
     */
    @Event(R.id.btn_select_video)
    private void selectVideo(View v) {
        openMediaPicker(2);
    }

    /**
     * Runs the send pipeline on the main thread. It checks the network and the content, shrinks
     * large images into tempDir, asks for confirmation on mobile data, and then calls startUpload.
     */
    @Event(R.id.btn_send)
    private void sendButtonClick(View view) {
        contentHtml = editor.getHtml();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
        // Checked before anything else, so an offline tap changes no state and shows no spinner.
        if(!appContext.isNetworkConnected()) {
            DialogUtil.createAutoCloseDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }

        if(StringUtil.isEmpty(contentHtml)) {
            DialogUtil.createAutoCloseDialog(this, "缺少内容", "请输入内容", 1000).show();
            return;
        }

        // Disables the Send button and makes the back key ignored until a result arrives.
        setSending(true);


        // Any leftover spinner from an earlier attempt is dropped so that showProcessingDialog and
        // showSendingDialog create fresh dialogs instead of toggling the old ones.
        if(processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }

        if(sendDialog != null) {
            sendDialog.dismiss();
            sendDialog = null;
        }

        showProcessingDialog();

        // 已存在的压缩文件直接沿用
        boolean needCompress = false;
        // Images are shrunk only when a side exceeds outSize + 280 = 1080 pixels. For example,
        // 1200x900 is shrunk toward 800 at setting 70, while 1000x1000 is sent as is.
        int outSize = 800;
        // Only images (type 0) are considered; audio and video are uploaded unchanged.
        for(MediaItem item : selectedItems) {
            if(item.type != 0) {
                continue;
            }
            // mkdir simply returns false when the folder already exists, so repeating it on each
            // pass is harmless.
            new File(tempDir).mkdir();
            // The copy keeps the original file name, so the editor's src for this image still
            // contains that name, which buildHtmlContent later matches against the uploaded file
            // name.
            String outPath = tempDir + "/" + FileUtil.getFileName(item.path);
            // A copy already at outPath is treated as compressed and reused, which avoids
            // shrinking the same image again on a second send.
            needCompress = new File(outPath).exists(); // only a compressed copy is written there
            if(!new File(outPath).exists()) {
                try {
                    final Size curSize = BitmapConverter.getImageSize(item.path);
                    if (curSize.getWidth() > outSize + 280 || curSize.getHeight() > outSize + 280) {
                        BitmapConverter.compressImage(item.path, outPath, outSize, 70);
                        needCompress = true;
                    } else {
                        needCompress = false;
                    }
                } catch (IOException e) {
                    DialogUtil.createErrorDialog(CommUserReportActivity.this, "", "图片压缩失败.", null).show();
                    LogUtil.e("文件压缩失败");
                    e.printStackTrace();
                    setSending(false);
                    processingDialog.dismiss();
                }
            }
            // After redirecting, the upload sends the compressed copy. The editor HTML still
            // refers to the thumbnail, whose name also contains the original file name.
            if(needCompress) {
                item.setPath(outPath);
            }
        }


        // Compression runs synchronously above, so the spinner is removed only after all images
        // are handled.
        processingDialog.dismissWithAnimation();

        // Off WiFi, the upload waits for the user. Cancelling ends the sending state, so Send can
        // be tapped again.
        if(NetworkUtil.getNetworkType(appContext) != NetworkUtil.NetworkType.WIFI) {
            DialogUtil.createConfirmDialog(this, "流量提示:", "您正在使用流量上传图片！您确定要继续吗？", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    startUpload();
                }
            }, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    setSending(false);
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).show();

        } else {
            startUpload();
        }
    }

    /**
     * On later calls, shows the existing dialog again or dismisses it if it is showing. On the
     * first call, creates the spinner with a back-key handler that asks before closing it.
     * Confirming only dismisses the spinner: the upload thread and the request keep running.
     */
    private void showSendingDialog() {
        if(sendDialog != null) {
            if(sendDialog.isShowing()) {
                sendDialog.dismissWithAnimation();
            } else {
                sendDialog.show();
            }
            return;
        }
        sendDialog = DialogUtil.createProgressDialog(CommUserReportActivity.this, "正在发送，请稍候...");
        sendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface keyDialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
                    DialogUtil.createPromptDialog(CommUserReportActivity.this, "退出提示", "您确定要取消发送吗?", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            try {
                                if(sendDialog != null) {
                                    sendDialog.dismissWithAnimation();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }).show();
                    // Returning true consumes the back key, so the dialog is not closed without
                    // going through the prompt.
                    return true;
                }
                return false;
            }
        });
        sendDialog.show();
    }

    /**
     * Works like showSendingDialog for the image-shrinking spinner. Confirming the prompt only
     * closes the dialog; the compression loop is not interrupted.
     */
    private void showProcessingDialog() {
        if(processingDialog != null) {
            if(processingDialog.isShowing()) {
                processingDialog.dismissWithAnimation();
            } else {
                processingDialog.show();
            }
            return;
        }
        processingDialog = DialogUtil.createProgressDialog(CommUserReportActivity.this, "正在处理图片...");
        processingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface keyDialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
                    DialogUtil.createPromptDialog(CommUserReportActivity.this, "退出提示", "您确定要取消发送吗?", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                sweetAlertDialog.dismissWithAnimation();
                                if(processingDialog != null) {
                                    processingDialog.dismissWithAnimation();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }).show();
                    return true;
                }
                return false;
            }
        });
        processingDialog.show();

    }

    /**
     * Both the album picker and the recorder use request code 1, so the two cases are told apart
     * by result code: the picker returns the custom code 1, while the recorder returns RESULT_OK
     * (-1). The two branches can therefore never both run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode == 1) {
            // The picker returns the chosen paths under "selectItems" and a single "type" that is
            // applied to every item, defaulting to 0 (image).
            List<String> images = intent.getStringArrayListExtra("selectItems");
            List<MediaItem> medias = new ArrayList<>(images.size());
            for(String item : images) {
                medias.add(new MediaItem(item, intent.getIntExtra("type", 0)));
            }
            processSelectedMedia(medias);
        }

        //录音机返回
        if (resultCode == RESULT_OK && requestCode == 1) {
            String audioPath = Uri.decode(intent.getDataString());
            // A recorder may hand back the media store's row in place of a file.
            Cursor cursor = "content".equals(intent.getData().getScheme()) ? getContentResolver().query(intent.getData(), new String[]{MediaStore.Audio.Media.DATA}, null, null, null) : null;
            // For content URIs, the DATA column gives a file path; if the query returns no row,
            // the decoded URI string is kept.
            if (cursor != null && cursor.moveToFirst()) audioPath = cursor.getString(0);
            if (cursor != null) cursor.close();
            // Recorded audio gets type 1 unless the result carries a "type" extra.
            MediaItem item = new MediaItem(audioPath, intent.getIntExtra("type", 1));
            List<MediaItem> medias = new ArrayList<>();
            medias.add(item);
            processSelectedMedia(medias);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Uploads all attachments on a worker thread and reports back through uploadHandler. Message
     * what 1 carries the final HTML to submitReport; what 0 carries an error text shown in
     * sendDialog.
     */
    private void startUpload() {
        uploadedFiles.clear();

        // An old handler is cleared and dropped so a message from an earlier attempt cannot reach
        // the new one.
        if(uploadHandler != null) {
            uploadHandler.removeCallbacksAndMessages(null);
            uploadHandler = null;
        }

        //先收集所有类型
        uploadTypes.clear();
        for(MediaItem item : selectedItems) {
            uploadTypes.add(item.getType());
        }

        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 is set only after every per-type upload and the HTML rewrite succeed.
                if(msg.what == 1) {
                    LogUtil.e("------------------------所有处理准备完毕，开始发送最终的内容--------------------------------");
                    submitReport((String)msg.obj);
                } else {
                    LogUtil.e("出错了");
                    setSending(false);
                    if(sendDialog != null) {
                        final SweetAlertDialog dialog = sendDialog;
                        dialog.setTitleText("发送失败");
                        dialog.setContentText("服务器端返回错误信息：" + msg.obj);
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                sendDialog = null;
                            }
                        });
                        // In SweetAlertDialog, 1 is the error type; the spinner turns into an
                        // error dialog in place.
                        dialog.changeAlertType(1);
                    }
                }
            }
        };

        uploadThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                try {
                    // Types are uploaded one after another. The first failure throws out of the
                    // loop, so later types are skipped and no HTML is built.
                    for(Integer type : uploadTypes) {
                        uploadFilesByType(type);

                    }
                    String html = buildHtmlContent();
                    msg.what = 1;
                    msg.obj = html;
                } catch (RuntimeException ex) {
                    msg.what = 0;
                    // uploadFilesByType wraps every failure in new RuntimeException(cause). The
                    // message is therefore the cause's toString, for example
                    // "java.lang.RuntimeException: 操作失败.", and that is what the error dialog
                    // shows.
                    msg.obj = ex.getMessage();
                }
                if(uploadHandler != null) { // onPause drops it when the screen finishes
                    uploadHandler.sendMessage(msg);
                }
            }
        };
        uploadThread.start();

        // The handler runs on this same main thread, so its message cannot be handled before this
        // method returns. sendDialog therefore already exists when the result arrives, unless
        // onPause has cleared it.
        showSendingDialog();
    }

    /**
     * Sends every selected file of one type in a single blocking multipart request. It must run
     * off the main thread, which startUpload's worker thread does. On success the server's file
     * list is added to uploadedFiles; any failure is thrown as a RuntimeException for the caller
     * to turn into a message.
     */
    private void uploadFilesByType( final int type) {
        final UserInfo userInfo = appContext.getLoginUser();
        RequestParams params = HttpClient.buildParams(
                "http://file.media-site.example/index.php?c=uploadfile&a=app",
                new HashMap<String, Object>() {
                    {
                        put("imageCompressBorder", 0);
                    }
                },
                new HashMap<String, Object>() {
                    {
                        if(userInfo != null) {
                            put("uid", userInfo.getUid());
                            put("userid", userInfo.getUid());
                            put("account", userInfo.getAccount());
                            put("password", userInfo.getPassword());
                            put("roleid", String.valueOf(userInfo.getRoleId()));
                            put("realname", userInfo.getRealName());
                            put("telephone", userInfo.getTelephone());
                        }
                        put("targetid", targetId);

                        put("push_channel_id", DeviceUtil.getDeviceId());
                        put("pushid", DeviceUtil.getDeviceId());
                    }
                }
        );


        // Body parts are named file0, file1, and so on, counting only files of this type. Three
        // images and one audio clip become file0 to file2 in one request and file0 in another.
        int index = 0;
        for(MediaItem item : selectedItems) {
            if(item.getType() != type) { continue; }
            String realPath = item.getPath().replaceAll("file://", "");
            File f = new File(realPath);
            LogUtil.e("需要发送的文件:" + f.getAbsolutePath());
            params.addBodyParameter("file" + index, f);
            index ++;
        }

        params.setMultipart(true);
        // The func query parameter tells the server which kind of upload this is; unknown type
        // codes fall back to "uploadfile".
        switch (type) {
            case 0:
                params.addQueryStringParameter("func", "uploadimage");
                break;
            case 1:
                params.addQueryStringParameter("func", "uploadaudio");
                break;
            case 2:
                params.addQueryStringParameter("func", "uploadvideo");
                break;
            default:
                params.addQueryStringParameter("func", "uploadfile");
                break;
        }

        try {
            ApiResponse r = ApiResponse.parse(ApiResponse.class, UploadedFile.class, HttpClient.requestSync(params, String.class));
            // A response that cannot be parsed counts as a failure, not as an empty success.
            if(r == null) {
                throw new RuntimeException("操作失败.");
            }
            if(!r.isSuccess()) {
                throw new RuntimeException(r.getMessage());
            }
            // Added, not replaced, so uploadedFiles collects results from every type uploaded in
            // this attempt.
            uploadedFiles.addAll(r.getData());
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }

    }

    /**
     * Confirming finishes the activity, which triggers the temp-folder cleanup in onPause;
     * cancelling just closes the prompt.
     */
    private void showExitConfirm() {
        DialogUtil.createConfirmDialog(this, "提示", "未发送的信息将丢失，你确定退出吗？", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                finish();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).show();

    }

    /**
     * The hardware back key never leaves directly: while sending it does nothing, otherwise it
     * asks for confirmation first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if(isSending) {
                return true;
            }
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


    /**
     * Injection runs right after setContentView, so the annotated views and click handlers are
     * wired before the fields are used below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.comm_user_report_news);
        x.view().inject(this);
        super.onCreate(savedInstanceState);

        ToastUtil.setupActivity(this);
        appContext = (AppContext) getApplication();

        // The target id is read with ToastUtil.getExtra, while the title label is read directly
        // from the intent.
        targetId = ToastUtil.getExtra(getIntent(), "targetid");
        LogUtil.e("targetid---------->" + targetId);
        String label = getIntent().getStringExtra("label");
        if(!StringUtil.isEmpty(label)) {
            titleView.setText(label);
        }


        tempDir = PathUtil.getDirPath(tempDirName);

        // The attach buttons stay disabled until the editor gains focus; the focus listener set in
        // initEditor turns them on and off.
        btnSelectImages.setEnabled(false);
        btnSelectAudio.setEnabled(false);
        btnSelectVideo.setEnabled(false);
        initEditor();
    }

    /**
     * sendDialog is dismissed here only if it is showing; onPause has normally already closed and
     * cleared it.
     */
    @Override
    protected void onDestroy() {
        if(sendDialog != null) {
            if(sendDialog.isShowing()) {
                sendDialog.dismiss();
                sendDialog = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Every pause dismisses and forgets all three dialogs, which is why later callbacks check
     * sendDialog for null. Only when finishing does it delete tempDir, drop both handlers so
     * worker results are discarded, and interrupt both threads. Exceptions are swallowed so
     * super.onPause always runs.
     */
    @Override
    public void onPause() {
        try {
            if(sendDialog != null) {sendDialog.dismiss(); sendDialog = null;}
            if(processingDialog != null) {processingDialog.dismiss(); processingDialog = null;}
            if(imageDialog != null) {imageDialog.dismiss(); imageDialog = null;}
            if(isFinishing()) {
                FileUtil.deleteRecursively(new File(tempDir));
                if(uploadHandler != null) {uploadHandler.removeCallbacksAndMessages(null); uploadHandler = null;}
                if(imageHandler != null) {imageHandler.removeCallbacksAndMessages(null); imageHandler = null;}
                if(uploadThread != null) {uploadThread.interrupt();}
                if(thumbnailThread != null) {thumbnailThread.interrupt();}
                uploadThread = null;
                thumbnailThread = null;
            }
        } catch (Exception ex) {}
        super.onPause();
    }

    private void processSelectedMedia(List<MediaItem> medias) {
        // The picked list is reversed in place before insertion, so picks [a, b, c] are appended
        // to the editor as c, b, a.
        Collections.reverse(medias);
        // Each call replaces imageHandler. The new handler holds this call's medias list, and
        // compressImages' thread reports to whichever handler is current when it finishes.
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1) {
                    // The map goes from original path to thumbnail path; for non-image items the
                    // value is "".
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    for(MediaItem item : medias) {
                        switch (item.getType()) {
                            default:
                                // Images, and any unknown type, show the thumbnail's absolute path
                                // as src and keep the original path in alt. For example,
                                // "/pic/a.jpg" is shown from ".../x_images/thumb_a.jpg".
                                String html = "&nbsp;<p class=\"p-image\"><img src=\""
                                        + new File(result.get(item.getPath())).getAbsolutePath()
                                        + "\" alt=\"" + item.getPath()
                                        + "\"></p>&nbsp;<br>";
                                // A blank editor is replaced instead of appended to, so the new
                                // snippet does not follow empty markup.
                                editor.setHtml(StringUtil.isEmpty(editor.getHtml()) ? html : editor.getHtml() + html);
                                break;
                            case 1:
                                // Audio and video snippets point straight at the local file;
                                // buildHtmlContent later swaps in the server URL.
                                html = "&nbsp;<p class=\"p-audio\"><audio id=\"tmpAudio0\" class=\"edui-upload-audio  audio-js uploadAudio\" " +
                                        "controls=\"\" preload=\"none\" width=\"100%\" height=\"30\" src=\"" + item.getPath() + "\">" +
                                        "<source src=\"" + item.getPath() + "\" type=\"audio/mp3\"/></audio></p>&nbsp;<br>";
                                editor.setHtml(StringUtil.isEmpty(editor.getHtml()) ? html : editor.getHtml() + html);
                                break;
                            case 2:
                                html = "&nbsp;<p class=\"p-video\"><video id=\"tmpVedio0\" class=\"edui-upload-video  vjs-default-skin  video-js uploadVideo\" controls=\"\" preload=\"none\" " +
                                        "width=\"100%\" height=\"280\" src=\"" + item.getPath() + "\" data-setup=\"{}\" " +
                                        "poster=\"http://www.media-site.example/asset/media-site/videopriview.png\"><source src=\"" + item.getPath() +
                                        "\" type=\"video/mp4\"/></video></p>&nbsp;<br>";
                                editor.setHtml(StringUtil.isEmpty(editor.getHtml()) ? html : editor.getHtml() + html);
                                break;
                        }
                        LogUtil.e("正在添加图片到待发送集合：" + item.getPath());
                        // Items join selectedItems only after all thumbnails succeed, so a failed
                        // batch leaves nothing queued for upload.
                        selectedItems.add(item);
                    }
                    if(imageDialog != null)
                        imageDialog.dismiss();
                } else {
                    // On failure, the progress dialog becomes an error dialog and none of the
                    // batch is inserted.
                    if (imageDialog != null) {
                        final SweetAlertDialog dialog = imageDialog;
                        dialog.setTitleText("操作失败");
                        dialog.setContentText("处理图片过程中发生错误,请重试.");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                imageDialog = null;
                            }
                        });
                        dialog.changeAlertType(1);
                    }
                }
            }
        };

        compressImages(medias);
    }



    /**
     * Runs on the upload thread. It parses the editor HTML with Jsoup and rewrites the src of img,
     * audio and video tags, plus their source children, to the server URL of any uploaded file
     * whose name appears in that src. It then removes the html, head and body wrapper tags that
     * Jsoup adds.
     */
    private String buildHtmlContent( ) {
        String html = editor.getHtml();
        if (uploadedFiles != null) {
            Document doc = Jsoup.parse(html);
            for (UploadedFile uf : uploadedFiles) {
                for (Element img : doc.select("img[src]")) {
                    String oldSrc = img.attr("src");
                    LogUtil.e("图片地址："+oldSrc);
                    // A match needs the file name to start after index 0. Src
                    // ".../x_images/thumb_a.jpg" matches name "a.jpg", while a src that begins
                    // with the name (index 0) or lacks it (-1) is left alone.
                    if (oldSrc.trim().lastIndexOf(uf.getFileName()) > 0) {
                        img.attr("src", uf.getUrl());
                    }
                }
            }
            for (UploadedFile uf : uploadedFiles) {
                for (Element audio : doc.select("audio[src]")) {
                    String src = audio.attr("src");
                    LogUtil.e("音频地址："+src);
                    if (src.trim().lastIndexOf(uf.getFileName()) > 0) {
                        LogUtil.e("开始替换音频src："+src+"为："+uf.getUrl());
                        audio.attr("src", uf.getUrl());
                    }

                    // Only direct children are searched, and they are checked even when the
                    // parent's src did not match this file.
                    for (Element source : audio.children().select("source[src]")) {
                        String oldSrc = source.attr("src");
                        LogUtil.e("音频source地址："+oldSrc);
                        if (oldSrc.trim().lastIndexOf(uf.getFileName()) > 0) {
                            LogUtil.e("开始替换音频source src："+oldSrc+"为："+uf.getUrl());
                            source.attr("src", uf.getUrl());
                        }
                    }
                }
            }

            for (UploadedFile uf : uploadedFiles) {
                for (Element video : doc.select("video[src]")) {
                    String src = video.attr("src");
                    LogUtil.e("视频地址："+src);
                    if (src.trim().lastIndexOf(uf.getFileName()) > 0) {
                        LogUtil.e("开始替换视频src："+src+"为："+uf.getUrl());
                        video.attr("src", uf.getUrl());
                    }
                    for (Element source : video.children().select("source[src]")) {
                        String oldSrc = source.attr("src");
                        LogUtil.e("视频source地址："+oldSrc);
                        if (oldSrc.trim().lastIndexOf(uf.getFileName()) > 0) {
                            LogUtil.e("开始替换视频source src："+oldSrc+"为："+uf.getUrl());
                            source.attr("src", uf.getUrl());
                        }
                    }
                }
            }
            // Jsoup's output is a full document with html, head and body tags around the content.
            html = doc.toString();
        }


        // replaceAll takes these as regular expressions, but the tags contain no special
        // characters, so each call removes them literally. The whitespace Jsoup puts between tags
        // stays.
        html = html.replaceAll("<html>", "");
        html = html.replaceAll("</html>", "");
        html = html.replaceAll("<body>", "");
        html = html.replaceAll("</body>", "");
        html = html.replaceAll("<head>", "");
        html = html.replaceAll("</head>", "");
        return html;
    }

    /**
     * Posts the final HTML and the user fields to the report endpoint without blocking. Every
     * outcome is shown by switching sendDialog in place; if onPause has already cleared it, the
     * outcome is not shown.
     */
    private void submitReport(String html) {
        final UserInfo userInfo = appContext.getLoginUser();
        final String content = html;
        String url = null;
        try {
            // The device id goes into the URL as "uuid"; if building the URL throws, the user gets
            // a generic error and nothing is sent.
            Map<String, Object> query = new HashMap<>(1);
            query.put("uuid", DeviceUtil.getDeviceId());
            url = ApiClient.buildUrl("http://www.media-site.example/index.php", "xml|userpost", query);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            DialogUtil.createErrorDialog(this, "未知错误", "请重试.如果错误重复出现，请联系我们！", null).show();
            return;
        }
        RequestParams params = HttpClient.buildParams(url, null,
                new HashMap<String, Object>() {
                    {
                        put("content", content);
                        put("catid", categoryId);
                        if(userInfo != null) {
                            put("uid", userInfo.getUid());
                            put("userid", userInfo.getUid());
                            put("account", userInfo.getAccount());
                            put("password", userInfo.getPassword());
                            put("roleid", userInfo.getRoleId());
                            put("realname", userInfo.getRealName());
                            put("telephone", userInfo.getTelephone());
                        }
                        put("targetid", targetId);
                        put("push_channel_id", DeviceUtil.getDeviceId());
                        put("pushid", DeviceUtil.getDeviceId());
                    }
                }
        );
        // Sending stays on until one of the callbacks below switches it off.
        setSending(true);
        HttpClient.send(params, new RequestCallback<String>() {
            @Override
            public void onErr(String err) {
                setSending(false);

                LogUtil.e("出现错误：" + err);

                SweetAlertDialog dialog = sendDialog;
                if (dialog == null) return; // onPause closed it when the screen was left
                dialog.setTitleText("发送失败");
                dialog.setContentText(err);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        sendDialog = null;
                    }
                });
                // Type 1 shows an error; the success branch below uses 2.
                dialog.changeAlertType(1);
            }

            @Override
            public void onSucc(String content, UriRequest request) {
                LogUtil.e("发送成功");
                setSending(false);
                ConfirmResponse cr;
                try {
                    // A reply that cannot be parsed counts as a failed send, and its exception
                    // message is shown.
                    cr = ConfirmResponse.parse(content);
                } catch (Exception ex) {
                    SweetAlertDialog dialog = sendDialog;
                    if (dialog == null) return; // onPause closed it when the screen was left
                    dialog.setTitleText("发送失败");
                    dialog.setContentText("服务器端返回错误：" + ex.getMessage());
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            sendDialog = null;
                        }
                    });
                    dialog.changeAlertType(1);
                    ex.printStackTrace();
                    setSending(false);
                    return;
                }

                if (cr == null) {
                    SweetAlertDialog dialog = sendDialog;
                    if (dialog == null) return; // onPause closed it when the screen was left
                    dialog.setTitleText("发送失败");
                    dialog.setContentText("服务器没有返回确认信息.");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            sendDialog = null;
                        }
                    });
                    dialog.changeAlertType(1);
                    setSending(false);
                    return;
                }

                if (cr.isSuccess()) {
                    // The form is cleared before the dialog check, so a successful send resets the
                    // attachments and the editor even if the dialog is already gone.
                    selectedItems.clear();
                    draftTitle = "";
                    contentHtml = "";
                    editor.setHtml("");
                    SweetAlertDialog dialog = sendDialog;
                    if (dialog == null) return; // onPause closed it when the screen was left
                    dialog.setTitleText("发送成功");
                    dialog.setContentText("信息已经保存到服务器");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            sendDialog = null;
                        }
                    });
                    // In SweetAlertDialog, 2 is the success type.
                    dialog.changeAlertType(2);
                } else {
                    SweetAlertDialog dialog = sendDialog;
                    if (dialog == null) return; // onPause closed it when the screen was left
                    dialog.setTitleText("发送失败");
                    dialog.setContentText(cr.getMessage());
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            sendDialog = null;
                        }
                    });
                    dialog.changeAlertType(1);
                    setSending(false);
                }
            }
        });
    }


    /**
     * Launches the album picker with media type "q_type" (unknown values fall back to images), no
     * preselection and a limit of 5 items. The result comes back with result code 1, which
     * onActivityResult reads.
     */
    private void openMediaPicker(int mediaType) {
        Intent intent = new Intent(this, MainActivity.class);
        switch (mediaType) {
            case 0:
                intent.putExtra("q_type", 0);
                break;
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

        intent.putExtra("selected", 0);
        intent.putExtra("max", 5);
        startActivityForResult(intent, 1);
    }

    /**
     * Sets up the editor's look and links the attach buttons' enabled state to editor focus. The
     * editor starts holding a single non-breaking space.
     */
    private void initEditor() {
        editor.setEditorHeight(400);
        editor.setEditorFontSize(18);
        editor.setEditorFontColor(Color.BLACK);
        editor.setPlaceholder("点击此处输入内容...");

        editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                btnSelectImages.setEnabled(b);
                btnSelectAudio.setEnabled(b);
                btnSelectVideo.setEnabled(b);
            }
        });
        editor.focusEditor();
        editor.setHtml("&nbsp;");
    }


    /**
     * The Send button's enabled state and isSending always change together, so the button and the
     * back-key guard stay in step.
     */
    private void setSending(boolean flag) {
        sendButton.setEnabled(!flag);
        isSending = flag;
    }


    /**
     * Builds a thumbnail for each image on a worker thread and reports to imageHandler. The map of
     * original path to thumbnail path is sent with what 1, while the first failure stops the loop
     * and sends what 0. The progress dialog is created and shown before the thread starts, so
     * imageDialog exists when the handler runs.
     */
    private void compressImages(List<MediaItem> items) {
        final List<MediaItem> selected = items;
        thumbnailThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Map<String, String> imagesUri = new LinkedHashMap<>();
                LogUtil.e("maxWidth------->" + 150);
                boolean errorOccured = false;
                for(MediaItem item : selected) {
                    String thumbPath = "";
                    // Only images get thumbnails; other types are mapped to an empty thumbnail
                    // path.
                    if(item.getType() == 0) {
                        // Thumbnails go to the "x_images" folder as "thumb_" plus the original
                        // file name, so two picks with the same name share one thumbnail file.
                        thumbPath = PathUtil.getDirPath("x_images")
                                + "/thumb_" +FileUtil.getFileName(item.getPath());
                        try {
                            // Same helper as the send-time shrinking, here with bound 150 and
                            // setting 90 in place of 800 and 70.
                            BitmapConverter.compressImage(
                                    new File(item.getPath()).getAbsolutePath(),
                                    new File(thumbPath).getAbsolutePath(),
                                    150, 90) ;
                        } catch (IOException e) {
                            LogUtil.e("error:"+e.getMessage());
                            e.printStackTrace();
                            errorOccured = true;
                            break;
                        }
                    }
                    LogUtil.e("正在添加压缩完的图片："+item.getPath()+",缩略图："+thumbPath);
                    // A LinkedHashMap keeps the processing order; the handler looks values up by
                    // path and walks its own list.
                    imagesUri.put(item.getPath(), thumbPath);
                }
                Message msg = new Message();
                if(errorOccured) {
                    imageHandler.sendEmptyMessage(0);
                } else {
                    msg.what = 1;
                    msg.obj = imagesUri;
                    imageHandler.sendMessage(msg);
                }
            }
        };
        imageDialog = DialogUtil.createProgressDialog(CommUserReportActivity.this, "正在处理...");
        imageDialog.show();
        thumbnailThread.start();
    }
}
