/*
 * Plays the video at the intent's url extra, fullscreen, in a CustomVideoView with a
 * MediaController. A cancellable loading dialog stays up until the player is prepared, fails or
 * completes. onCreate registers the listeners. onStart sets the URI and starts playback each time
 * the screen becomes visible, onStop pauses and records the position, and onResume seeks back to
 * that position. Back, pressed on the screen or in the dialog, stops playback and closes the
 * activity, and a playback error also closes it.
 */
package cn.melrenia.qjm.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.CustomVideoView;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class VideoVod extends BaseActivity {

	private int savedPosition = 0;
	private CustomVideoView videoView;
	private Uri videoUri;
	private Dialog progressDialog;
	// 存放VideoView调用一些辅助功能的控制，如：控制视频的播放，暂停，拖动
	private MediaController mediaController;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_vod);
		x.view().inject(this);

		super.onCreate(savedInstanceState);

		videoView = (CustomVideoView)findViewById(R.id.videoView);

		String url = getIntent().getStringExtra("url");

		// With an empty url there is nothing to play: the screen closes after the message.
		if (StringUtil.isEmpty(url)) {
			ToastUtil.showToast(appContext, "系统错误，无效的打开地址");
			finish();
			return;
		}

		videoUri = Uri.parse(url);
		progressDialog = ProgressDialog.show(VideoVod.this, "正在加载...",
				"视频马上开始，请稍等");
		// Back while the dialog is showing stops playback and finishes the whole activity, not
		// just the dialog.
		progressDialog.setCancelable(true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					videoView.stopPlayback();
					progressDialog.dismiss();
					VideoVod.this.finish();
					return true;
				}
				return false;
			}
		});
		// 存放VideoView调用一些辅助功能的控制，如：控制视频的播放，暂停，拖动
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		videoView.start();
		// 播放完成

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					// On completion the video rewinds to the start, and the controller stays
					// visible for 60000 ms so the user can replay.
					mp.seekTo(0);

					ToastUtil.showToast(getApplication(), "播放完毕", 3000);

					mediaController.show(60000);
					progressDialog.dismiss();

				} catch (Exception e) {
					LogUtil.e("播放完毕出错：" + e.getMessage());
					e.printStackTrace();

				}
			}
		});

		// 播放错误

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				// Returning true marks the error as handled, so the completion listener is not
				// called for it.
				progressDialog.dismiss();
				ToastUtil.showToast(getApplication(), "无法播放该视频", 3000);
				VideoVod.this.finish();
				return true;
			}
		});
		
		// 视频准备完成 相关数据都加载完成
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Alpha 0 makes the view's background fully transparent once the player is ready.
				videoView.setBackgroundColor(Color.argb(0, 0, 0xff, 0));
				progressDialog.dismiss();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key other than Back returns false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			videoView.stopPlayback();
			progressDialog.dismiss();
			this.finish();
			return true;
		}
		return false;
	}

	// 失去播放界面或暂停程序

	@Override
	public void onPause() {
		super.onPause();
	}

	// 恢复播放界面，返回原来保存的播放位置

	@Override
	public void onResume() {
		super.onResume();
		// savedPosition is 0 on the first resume, so playback starts at the beginning. After
		// onStop it holds the recorded position in milliseconds.
		videoView.seekTo(savedPosition);
		videoView.start();
	}

	// 当VideoView进入和离开后台控制又回到前台的时候的相关处理

	@Override
	public void onStart() {
		// The URI is set again on every start, so playback reloads whenever the activity comes
		// back to the foreground.
		videoView.setVideoURI(videoUri);
		videoView.start();
		super.onStart();
	}

	@Override
	public void onStop() {
		// Playback is paused before the position is read, so the saved value matches where
		// playback stopped.
		videoView.pause();
		savedPosition = videoView.getCurrentPosition();
		super.onStop();
	}
}
