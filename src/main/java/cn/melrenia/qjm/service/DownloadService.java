/*
 * Runs an app-update download as a bound service and shows its progress in a custom notification.
 * A client binds with an intent carrying "download_url" and "title", and onBind derives the save
 * path and the progress title from them. The returned LocalBinder's startUpdate posts the
 * notification and starts a worker thread, which deletes any old file at the save path and hands
 * the request to xUtils. The xUtils callbacks post DOWNLOAD_PROGRESS, DOWNLOAD_SUCCESS or
 * DOWNLOAD_FAIL messages to handler, which updates or cancels the notification and passes the
 * outcome to updateCallback. The state field blocks a second start while a request is running.
 */
package cn.melrenia.qjm.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.util.FileUtil;
import cn.melrenia.qjm.util.PathUtil;
import cn.melrenia.qjm.ui.Main;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 软件升级时的下载服务
 */

public class DownloadService extends Service {

    /**
     * Set in onBind from the intent, which must happen before startUpdate because the worker reads
     * it.
     */
    private String downloadUrl;
    /**
     * Built in onBind as the "update" directory, "/", and the file name FileUtil takes from
     * downloadUrl.
     */
    private String localPath;
    private boolean downloaded;
    /**
     * Reset to 0 in onStarted and set to the first positive total that onLoading reports; it is
     * only logged.
     */
    private long totalSize;
    /**
     * Holds one %s, which onBind fills with the intent's title, so a title "v2" gives "正在下载v2".
     */
    private String progressTitleFormat = "正在下载%s";
    /**
     * Set to 1 by startUpdate and back to 0 in onFinished; volatile so a write from one thread is
     * seen by another.
     */
    private volatile int state;
    // 下载状态
    private static final int DOWNLOAD_FAIL = -1;       //下载失败
    private static final int DOWNLOAD_SUCCESS = 0;     //下载成功
    private static final int DOWNLOAD_PROGRESS = 1;    //下载进度
    private static final int CANCEL_NOTIFICATION = 2;  //取消通知栏
    private NotificationManager notificationManager;
    private Notification notification;
    private Thread downloadThread;
    private UpdateCallback updateCallback;
    private LocalBinder binder;
    /**
     * Funnels every notification change through messages, so the download callbacks never touch
     * the notification directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_PROGRESS://下载进度
                    // arg1 is the whole percent from onLoading, so 30 shows the title plus "(30%)"
                    // and fills 30 of the bar's 100.
                    int jindu = msg.arg1;
                    RemoteViews contentView = notification.contentView;
                    contentView.setTextViewText(R.id.tv_download_state, progressTitleFormat + "(" + jindu + "%)");
                    contentView.setProgressBar(R.id.pb_download, 100, jindu, false);
                    // Id 0 is the same id showNotification posts and cancelNotification cancels,
                    // so this replaces the shown notification instead of adding one.
                    notificationManager.notify(0, notification);
                    break;
                case DOWNLOAD_SUCCESS://下载完毕后安装并取消通知
                    installApk();
                    // false keeps the service running after success; only the cancel message and
                    // the failure case stop it here.
                    cancelNotification(false);
                    break;
                case CANCEL_NOTIFICATION: //删除通知栏
                    cancelNotification(true);
                    break;
                case DOWNLOAD_FAIL:  //下载失败
                    // Built only to be reported; it is never thrown.
                    RuntimeException e = new RuntimeException("APP更新下载出错了");
                    CrashReport.postCatchedException(e);
                    notification.contentView.setTextViewText(R.id.desc, "下载出错,到各个手机市场下载安装新版.");
                    notification.flags = Notification.FLAG_AUTO_CANCEL; // stays to be read, goes at a touch
                    notificationManager.notify(0, notification);
                    // The service stops, but the notification posted just above is not cancelled,
                    // so the failure text stays visible.
                    stopSelf();
                    break;
            }
        }

        ;
    };
    /**
     * x.http().get queues the request and returns, so this thread ends long before the download;
     * state, not this thread, marks a running download.
     */
    private Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {
            String savePath = localPath;
            File apkFile = new File(savePath);
            // Only a regular file is deleted; a directory with that name is left in place.
            if (apkFile.exists() && apkFile.isFile()) {//如果存在安装包删除
                FileUtil.deleteRecursively(apkFile);
            }
            downloadFile(downloadUrl, apkFile);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        downloadUrl = intent.getStringExtra("download_url");
        localPath = PathUtil.getDirPath("update") + "/" + FileUtil.getFileName(downloadUrl);
        LogUtil.e("初始化本地更新文件路径：" + localPath);
        String title = intent.getStringExtra("title");
        progressTitleFormat = String.format(progressTitleFormat, title);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any bind, so onBind always has a binder to return.
        binder = new LocalBinder();
        // Default callback tied to this service; LocalBinder.setCallback can replace it.
        updateCallback = new UpdateCallback(this);
        stopForeground(true);
    }


    /**
     * Called from the handler on success: passes the saved file to onDownloaded when it exists,
     * otherwise passes its absolute path to onFailed.
     */
    private void installApk() {
        File apkFile = new File(localPath);
        if (!apkFile.exists()) {// 下载失败
            LogUtil.e("下载出错，未找到下载的apk升级文件");
            if (updateCallback != null)
                updateCallback.onFailed(apkFile.getAbsolutePath());
            return;
        }
        //通知更新并提示安装
        LogUtil.e("正在准备安装的apk文件：" + apkFile);
        if (updateCallback != null)
            updateCallback.onDownloaded(apkFile);
    }

    /**
     * Also assigns notificationManager, which the handler and cancelNotification use, so it runs
     * in startUpdate before the worker can post any message.
     */
    private void showNotification() {
        long time = System.currentTimeMillis();
        RemoteViews contentView;//自定义RemoteView
        contentView = new RemoteViews(getPackageName(), R.layout.download_notification_show);
        contentView.setTextViewText(R.id.tv_download_state, progressTitleFormat);
        contentView.setTextViewText(R.id.desc, "正在下载，请勿退出app");
        Intent notificationPendingIntent = new Intent(DownloadService.this, Main.class);
        // Touching the notification opens Main; FLAG_UPDATE_CURRENT refreshes an existing pending
        // intent with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 and later need a registered channel, so it is created before the builder
            // uses its id.
            createNotificationChannel();//Android 8.0 版本以后添加渠道
            Notification.Builder builder = new Notification.Builder(DownloadService.this, "qjm_app_update");
            builder.setContent(contentView);
            builder.setCustomContentView(contentView);
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true); //设置为true,表示它为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
            builder.setContentTitle("当前进度:");//设置通知标题
            builder.setContentText("正在下载，请勿关闭网络或者退出App");//设置通知内容
            builder.setTicker("正在准备下载新版");
            builder.setOnlyAlertOnce(true);//只报一次
            builder.setSmallIcon(R.mipmap.icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_HIGH);//设置通知的优先级：高
            builder.setAutoCancel(true);//用户触摸时，自动关闭
            notification = builder.build();
        } else {
            NotificationCompat.Builder compatbuilder = new NotificationCompat.Builder(DownloadService.this, "qjm_app_update");
            compatbuilder.setContent(contentView);
            compatbuilder.setContentIntent(contentIntent);
            compatbuilder.setOngoing(true);
            compatbuilder.setContentTitle("当前进度:");//设置通知标题
            compatbuilder.setContentText("正在下载，请勿关闭网络或者退出App");//设置通知内容
            compatbuilder.setTicker("正在准备下载新版");
            compatbuilder.setSmallIcon(R.mipmap.icon);
            compatbuilder.setWhen(System.currentTimeMillis());
            compatbuilder.setPriority(Notification.PRIORITY_LOW);//设置通知的优先级：低
            compatbuilder.setAutoCancel(true);//用户触摸时，自动关闭
            notification = compatbuilder.build();
        }
        // Plain assignment replaces every flag the builders set, auto-cancel included, so the
        // notification stays until code cancels it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        notificationManager.notify(0, notification);
    }

    private void startDownload() {//开始下载
        startThread();
    }

    /**
     * A new thread is made on each start; startUpdate refuses a start while state is 1.
     */
    private void startThread() {
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    /**
     * The notification and the thread are handled in separate try blocks, so an error while
     * cancelling still lets the thread be interrupted and released.
     */
    private void cancelNotification(boolean stopForeground) {
        try {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentView = null;
            notificationManager.cancel(0);
            if (stopForeground) {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("停止更新通知栏出错了" + e.getMessage());
            CrashReport.postCatchedException(e);
        }
        try {
            if (downloadThread != null) downloadThread.interrupt();
            downloadThread = null;
        } catch (Exception e) {
        }
    }

    /**
     * Registers "qjm_app_update" only when the lookup finds no channel with that id, so repeated
     * downloads reuse it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected void createNotificationChannel() {
        // 创建一个NotificationChannel
        // 注册通知渠道
        if (notificationManager.getNotificationChannel("qjm_app_update") == null) {
            String channelId = "qjm_app_update";
            String channelName = "版本升级";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("用于App的新版本升级通知");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 下载文件
     */
    public void downloadFile(String url, File apkFile) {
        RequestParams params = HttpClient.buildParams(url, null, null);
        params.setSaveFilePath(apkFile.getAbsolutePath());
        // Autorename and autoresume are off, so each download writes a fresh file at exactly
        // localPath.
        params.setAutoRename(false);
        params.setAutoResume(false);
        params.setMaxRetryCount(3);
        params.setConnectTimeout(3000);
        // Up to 3 retries, a 3 s connect limit and a 30 s read limit.
        params.setReadTimeout(30000);//没网、网络不好或者根本不存在的地址，会等这个时间后才出错
        params.setUseCookie(false);
        // The current time in milliseconds makes every request URL different, so no cached
        // response is reused.
        params.addQueryStringParameter("timesnamp", String.valueOf(new Date().getTime()));
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                LogUtil.e("下载新版本被取消了：" + e.getMessage());
                CrashReport.postCatchedException(e);
                // Cancellation is reported to the handler the same way as an error.
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LogUtil.e("下载出错了：" + e.getMessage());
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
                // Unlike cancellation, an error is also reported straight to updateCallback with
                // the exception message.
                updateCallback.onFailed(e.getMessage());
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, which lets startUpdate begin another
                // attempt.
                state = 0;
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // An unknown or zero total skips the update, which also avoids dividing by zero.
                if (total > 0) {
                    if (totalSize == 0) totalSize = total;
                    if (isDownloading) {
                        // Multiplying in long first keeps large sizes exact: 3,400,000 of
                        // 10,000,000 gives 34.
                        int p = (int) (current * 100 / total);
                        LogUtil.d("downloading======> " + current + " / " + total + ", percent：" + p + "%");
                        // Only multiples of 10 are posted, so 30 is shown and 34 is not; a value
                        // repeated by several callbacks is posted each time.
                        if (p % 10 == 0) {//减少进度更新
                            Message msg = handler.obtainMessage();
                            msg.what = DOWNLOAD_PROGRESS;
                            msg.arg1 = p;
                            msg.sendToTarget();
                        }
                    }
                }
            }

            @Override
            public void onSuccess(File file) {
                LogUtil.e("下载完成了,totalSize:" + totalSize);
                // The success message goes out only when the saved file exists; otherwise nothing
                // is posted.
                if (file != null && file.exists()) { // a server may send no length
                    handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                    downloaded = true;
                }
            }

            @Override
            public void onStarted() {
                totalSize = 0;
            }

            @Override
            public void onWaiting() {

            }
        });

    }

    /**
     * Returned by onBind; its methods run on the caller's thread and work on the service's fields
     * directly.
     */
    public class LocalBinder extends Binder {

        public void startUpdate() {
            // A request in flight (state 1) or a still-running worker thread blocks the start.
            if (state != 1 && (downloadThread == null || !downloadThread.isAlive())) {//如果下载已经开始了，则就不能重复开始
                state = 1; // until the request has finished
                showNotification();
                startDownload();
            }
        }

        /**
         * Replaces the callback made in onCreate, so later results go only to this one.
         */
        public void setCallback(UpdateCallback callback) {
            updateCallback = callback;
        }

    }

}
