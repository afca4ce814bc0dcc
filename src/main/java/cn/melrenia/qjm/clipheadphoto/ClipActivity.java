/*
 * Lets the user crop a picture whose path arrives in the intent extra "path", then uploads the
 * crop as the logged-in user's avatar. onCreate decodes the file, scaled toward 600x600, into the
 * clip layout. The clip button crops on a background thread and passes the result to clipHandler
 * on the main thread, which calls uploadAvatar. uploadAvatar checks the network and login and
 * installs uploadHandler; postAvatar then sends a multipart request whose callbacks report back
 * through that handler, turning the sending dialog into a success or error state. When the
 * activity is finishing, onPause dismisses dialogs, releases the bitmap and drops pending handler
 * messages.
 */
package cn.melrenia.qjm.clipheadphoto;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.api.response.ApiResponse;
import cn.melrenia.qjm.clipheadphoto.clip.ClipImageLayout;
import cn.melrenia.qjm.clipheadphoto.util.BitmapCompressor;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.http.RequestCallback;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.util.BitmapConverter;
import cn.melrenia.qjm.util.DeviceUtil;
import cn.melrenia.qjm.util.DialogUtil;
import cn.melrenia.qjm.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

/**
 * 头像剪辑界面
 */
public class ClipActivity extends BaseActivity {

    private ClipImageLayout clipImageLayout;
    private AppContext appContext;
    /**
     * RGB_565 stores 2 bytes per pixel with no alpha, so a 600x600 bitmap needs about 720,000
     * bytes instead of 1,440,000 with ARGB_8888.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;


    /* ------------------------剪切头像相关属性---------------------------*/
    /**
     * 需要剪切的图片路径
     */
    private String imagePath;

    /**
     * 由图片路径压缩加载的位图
     */
    private Bitmap bitmap;


    /**
     * Created lazily by toggleSendingDialog and then reused across uploads; set back to null when
     * a result dialog's confirm button is tapped or in onPause.
     */
    private SweetAlertDialog sendingDialog;
    private SweetAlertDialog progressDialog;

    /**
     * The background thread for the current crop; it is replaced on every click of the clip
     * button.
     */
    private Thread clipThread;
    private Handler clipHandler;

    /**
     * Rebuilt by each uploadAvatar call; postAvatar takes its reply message from this handler, so
     * the handler has to exist before postAvatar runs.
     */
    private Handler uploadHandler;
    /**
     * Kept so the back-key prompt on the sending dialog can cancel the upload while it is running.
     */
    private Callback.Cancelable uploadRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        imagePath = getIntent().getStringExtra("path");
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clipimage);

        x.view().inject(this);

        super.onCreate(savedInstanceState);
        appContext = (AppContext)getApplication();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Everything after this check, including the clip button and clipHandler, is set up only
        // for a non-empty path to an existing file; otherwise only an error dialog is shown.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {

                bitmap = BitmapCompressor.decodeScaled(imagePath, 600, 600, bitmapConfig);
                //保险检查
                if(bitmap == null){
                    DialogUtil.createErrorDialog(this,"加载失败","图片压缩失败，请重试",null).show();

                    // Returning here leaves clipImageLayout, clipHandler and the button listeners
                    // unset.
                    return;
                }

                clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
                ((TextView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                //加载裁剪图片
                clipImageLayout.setBitmap(bitmap);

                // A Handler built with no arguments is bound to the creating thread's looper, here
                // the main thread, so uploadAvatar and its dialogs run on the UI thread. A what of
                // 1 carries the cropped bitmap; any other value means the crop failed.
                clipHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(msg.what == 1){
                            Bitmap bitmap = (Bitmap) msg.obj;
                            uploadAvatar(bitmap);
                        }else {
                            ToastUtil.showToast(ClipActivity.this,"错误发生了，无法保存头像",3000);
                        }
                    }
                };
                ((Button) findViewById(R.id.id_action_clip)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        progressDialog = DialogUtil.createProgressDialog(ClipActivity.this,"请稍候,正在裁剪图片...");
                        progressDialog.show();
                        // Any exception thrown by clip() turns into a what of 0 instead of ending
                        // the thread with an uncaught error.
                        clipThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = clipHandler.obtainMessage();
                                try {
                                    Bitmap clipImage = clipImageLayout.clip();
                                    message.what =1;
                                    message.obj = clipImage;

                                } catch (Exception e) {
                                    message.what =0;
                                    message.obj = null;
                                }
                                message.sendToTarget();


                                // The progress dialog is a view and must be touched on the UI
                                // thread, so dismissing it is posted through runOnUiThread after
                                // the result message has been sent.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //隐藏dialog
                                        if(progressDialog != null)
                                        progressDialog.dismissWithAnimation();
                                    }
                                });
                            }
                        });
                        clipThread.start();

                    }
                });

        } else {
            DialogUtil.createErrorDialog(this,"加载失败", "图片未知,请重试", null).show();
        }
    }

    @Override
    protected void onPause() {
        // isFinishing() tells leaving for good apart from being covered or sent to the background,
        // so resources are freed only when the activity will not come back.
        if(isFinishing()){
            LogUtil.e("退出清理");
            try{
                if (progressDialog != null) { // never shown when nothing was clipped
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (sendingDialog != null) {
                    sendingDialog.dismiss();
                    sendingDialog = null;
                }

                // Detaching the bitmap first means the layout no longer holds it when it is
                // recycled on the next line.
                clipImageLayout.setBitmap(null);
                bitmap.recycle();
                bitmap = null;
            }catch (Exception e){
                LogUtil.e("清除bitmap出错了");
            }

            try {
                if (uploadHandler != null) { // no upload started
                    uploadHandler.removeCallbacksAndMessages(null);
                }
                // Dropping queued clip results keeps a crop that finishes late from starting an
                // upload after the activity has gone.
                clipHandler.removeCallbacksAndMessages(null);

                clipThread.interrupt();
                clipThread = null;
                
            } catch (Exception e) {
                LogUtil.e("清除新窗口中的thead出错了");
            }
        }

        super.onPause();
    }

    /**
     * The first call creates and shows the dialog with its back-key handling; each later call
     * shows it if hidden and dismisses it if showing.
     */
    private void toggleSendingDialog() {

        if(sendingDialog != null ){

            if(sendingDialog.isShowing()){
                sendingDialog.dismissWithAnimation();
            }else{
                sendingDialog.show();
            }

        } else {

            sendingDialog = DialogUtil.createProgressDialog(ClipActivity.this, "正在发送，请稍候...");
            sendingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Returning true consumes the back key, so the dialog is not closed directly;
                    // a confirmation prompt is shown instead, and only its confirm button stops
                    // the work.
                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){

                        //发送询问用户是否要取消操作
                        DialogUtil.createPromptDialog(ClipActivity.this,"取消操作", "您确定要取消发送吗？", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog clickedDialog) {

                                try {
                                    if(sendingDialog!=null){
                                        sendingDialog.dismissWithAnimation();
                                    }

                                    if(clipThread!=null){
                                        clipThread.interrupt();
                                        clipThread = null;
                                    }
                                    // Cancelling reaches onCancelled, which is empty, so no reply
                                    // message is sent and the dialog stays dismissed.
                                    if(uploadRequest!=null){
                                        uploadRequest.cancel();
                                    }

                                }catch (Exception e){
                                    //取消发现问题
                                }

                            }
                        }).show();

                        return true;
                    }

                    return false;
                }
            });

            sendingDialog.show();

        }

    }

    /**
     * Checks run in this order: network, then the login flag, then a user record whose uid is
     * greater than -1. Each failure shows a dialog that closes itself after 2000 or 3000 ms and
     * returns without uploading.
     */
    private void uploadAvatar(final Bitmap avatarBitmap) {

        if (! appContext.isNetworkConnected()) {
            DialogUtil.createAutoCloseDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }

        if (!appContext.isLogin()) {
            DialogUtil.createAutoCloseDialog(this, "未登录", "请重新登录用户中心.", 3000).show();
            return;
        }

        final UserInfo currentUser = appContext.getLoginUser();
        if (currentUser == null || currentUser.getUid() <=-1) {
            DialogUtil.createAutoCloseDialog(this, "未登录", "请重新登录用户中心.", 3000).show();
            return;
        }

        //压缩头像
        final byte[] clipAvatarBytes = BitmapConverter.toBytes(avatarBitmap);

        uploadHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1){
                    // On success the same sending dialog switches to the success style (type 2).
                    // Its confirm button closes the activity, and RESULT_OK tells the caller the
                    // avatar changed.
                    sendingDialog.setTitleText("发送成功");
                    sendingDialog.setContentText("已经成功设置头像");
                    sendingDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog mDialog) {
                            mDialog.dismissWithAnimation();
                            sendingDialog = null;
                            finish();
                        }
                    });
                    // 切换为成功样式
                    sendingDialog.changeAlertType(2);

                    setResult(RESULT_OK);

                }else {
                    // On failure the text from msg.obj is shown in the error style (type 1).
                    // Confirming only closes the dialog, so the user stays on the screen and can
                    // crop again.
                    sendingDialog.setTitleText("发送失败");
                    sendingDialog.setContentText(msg.obj.toString());
                    sendingDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog mDialog) {
                            mDialog.dismissWithAnimation();
                            sendingDialog = null;
                        }
                    });
                    // 切换为错误样式
                    sendingDialog.changeAlertType(1);
                }
            }
        };

        postAvatar(clipAvatarBytes,currentUser.getUid(),currentUser.getPassword());

    }

    /**
     * The request URL carries the device id as "uuid" and the action "json|uploadavatar". The body
     * carries uid and password, plus the cropped bytes as a multipart "avatar" part typed
     * image/jpeg and named avatar.jpg.
     */
    private void postAvatar(final byte[] clipAvatarBytes,int uid,String password) {

        Map<String, Object> paramMaps = new HashMap<String, Object>(1);
        paramMaps.put("uuid", DeviceUtil.getDeviceId());
        String bodyContent = ApiClient.buildUrl("http://www.avatar-api.example/index.php", "json|uploadavatar",
                paramMaps);

        // A single message serves whichever outcome is reported. Its what is 1 for success and 0
        // for failure, with the text to show in obj.
        final Message replyMessage =  uploadHandler.obtainMessage();

        try{
            Map<String,Object> paramsMaps =new HashMap<String,Object>();
            paramsMaps.put("uid",uid);
            paramsMaps.put("password",password);

            RequestParams myParams = HttpClient.buildParams(bodyContent,null,paramsMaps);
            myParams.setMultipart(true);
            myParams.addBodyParameter("avatar",new ByteArrayInputStream(clipAvatarBytes),"image/jpeg","avatar.jpg");

            // The sending dialog is shown before the request starts, so it covers the whole
            // upload.
            toggleSendingDialog();
            uploadRequest = HttpClient.post(myParams, new RequestCallback<String>() {
                @Override
                public void onErr(String msg){
                    LogUtil.e("错误：" +msg);

                    replyMessage.what = 0;
                    replyMessage.obj = msg;
                    replyMessage.sendToTarget();
                };

                @Override
                public void onSucc(String result,UriRequest request) {
                    // Three failure cases get their own text: the body cannot be parsed, the parse
                    // gives null, or the server reports failure with its own message.
                    ApiResponse response =null;

                    try{
                         response=ApiResponse.parse(result);

                    }catch (Exception e){
                        replyMessage.what = 0;
                        replyMessage.obj = "服务器返回无效信息";
                        replyMessage.sendToTarget();
                        return;
                    }

                    //检验是否请求操作是否成功
                    if(response == null){
                        replyMessage.what = 0;
                        replyMessage.obj = "服务器没有返回确认信息";
                        replyMessage.sendToTarget();
                        return;
                    }


                    if(response.isSuccess()){//服务器返回通过的信息

                        replyMessage.what = 1;
                        replyMessage.sendToTarget();

                    }else {//服务器报错

                        replyMessage.what = 0;
                        replyMessage.obj = response.getMessage();
                        replyMessage.sendToTarget();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });

        }catch (Exception e){
            // Any exception while building the parameters or starting the request is reported
            // through the same handler as a generic failure.
            LogUtil.e("错误发生了："+e.getMessage());
            e.printStackTrace();
            replyMessage.what = 0;
            replyMessage.obj = "未知错误，请重试.如果错误重复出现，请联系我们!";
            replyMessage.sendToTarget();
        }


    }

}
