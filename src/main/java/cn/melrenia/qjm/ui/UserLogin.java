/*
 * Logs a user in from the account and password fields. loginButtonClick checks connectivity and
 * non-empty input, and login then shows the shared wait dialog. A worker thread runs
 * appContext.login with the password passed through DeviceUtil.encrypt and posts a code to a
 * main-thread Handler. On success the screen finishes, opening ReporterReport first when
 * appContext.isReporter accepts the user. On rejection or error the dialog is toggled off and a
 * toast explains why.
 */
package cn.melrenia.qjm.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.bean.entity.ConfirmResponse;
import cn.melrenia.qjm.util.DeviceUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserLogin extends BaseActivity {
	
	@ViewInject(R.id.user_login_name)
	private EditText nameInput;

	@ViewInject(R.id.user_login_password)
	private EditText passwordInput;
	
	@ViewInject(R.id.chk_remmber_info)
	private CheckBox rememberBox;
	
	@ViewInject(R.id.btn_login)
	private Button loginButton;
	
	private String userName;
	private String password;
	private boolean rememberPassword;//是否记住密码
	private AppContext appContext;
	private Dialog progressDialog;
	
	
	@Event(R.id.btn_login)
	private void loginButtonClick(View v){
		userName = nameInput.getText().toString();
		password = passwordInput.getText().toString();
		rememberPassword = rememberBox.isChecked();
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before validation, so it closes even when a check below returns
		// early.
		imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
		
		// The checks run in this order: network, then account, then password. Each one shows a
		// toast and returns if it fails.
		if(!((AppContext) getApplication()).isNetworkConnected()){
			ToastUtil.showToast(UserLogin.this, R.string.network_not_connected);
			return;
		}

		if (StringUtil.isEmpty(userName)) {
			ToastUtil.showToast(appContext, "请输入账号", 2000);
			return;
		}

		if (StringUtil.isEmpty(password)) {
			ToastUtil.showToast(appContext, "请输入密码", 2000);
			return;
		}

		login(userName, password, rememberPassword);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_login_main);
		x.view().inject(this);
		
		super.onCreate(savedInstanceState);
		
		appContext = (AppContext)this.getApplication();
		
	}
	
	/*
	 * 显示或隐藏等待对话框
	 */
	private void showProgressDialog(){
		// This method toggles the dialog: if it is showing it is hidden, if hidden it is shown,
		// and if it does not exist it is created and shown. For example, login's first call
		// creates it, a failure's call hides it, and the next login shows it again.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			} else {
				progressDialog.show();
			}
		} else {
			progressDialog = ProgressDialog.show(UserLogin.this, "", "请稍等...");
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Pressing back while the dialog is up dismisses it and finishes the whole
					// login screen.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						
						progressDialog.dismiss();
						finish();
						
						return true;
					} else {
						return false;
					}
				}
			});
		}

	}
	
	/*
	 * 用户登录验证
	 * 
	 * @param account 账号
	 * 
	 * @param pwd 密码
	 * 
	 * @param isRememberMe 是否记住密码
	 */
	private void login(final String account, final String pwd,
			final boolean isRememberMe) {

		// 显示等待对话框
		showProgressDialog();		

		final Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// The codes are 1 for accepted with the UserInfo in obj, 0 for rejected with the
				// server's message in obj, and -1 for an AppException.
				if (msg.what == 1) {
					
					UserInfo userInfo = (UserInfo) msg.obj;
					if (userInfo != null) {
						HttpClient.reset();
						
						// 关闭等待对话框
						progressDialog.dismiss();

						Intent intent;
						if (appContext.isReporter(userInfo)) {
							intent = new Intent(UserLogin.this, ReporterReport.class);
							startActivity(intent);
							finish();
						} else {
							// 关闭
							finish();
						}
					}
				} else if (msg.what == 0) {
					showProgressDialog();
					// The toast shows the login-fail string, then a full-width colon, then the
					// server's message.
					ToastUtil.showToast(UserLogin.this,getString(R.string.msg_login_fail) + "：" + msg.obj);
				} else if (msg.what == -1) {
					showProgressDialog();
					ToastUtil.showToast(UserLogin.this, R.string.msg_load_is_null);
				}

			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {

					// 用户登录验证
					UserInfo userInfo = appContext.login(account, DeviceUtil.encrypt(pwd));
					// The account, the plain password and the remember flag are set on the
					// returned UserInfo before it is saved.
					userInfo.setAccount(account);
					userInfo.setPassword(pwd);
					userInfo.setRememberMe(isRememberMe);
					ConfirmResponse ConfirmationMessage = userInfo.getConfirmResponse();
					// Success saves the login info, and any other outcome clears the stored login
					// info.
					if (ConfirmationMessage.isSuccess()) {
						appContext.saveLoginInfo(userInfo);
						msg.what = 1;
						msg.obj = userInfo;
					} else {
						appContext.clearLoginInfo();
						msg.what = 0;
						msg.obj = ConfirmationMessage.getMessage();
					}
				} catch (AppException e) {
					LogUtil.e("登录出错了" + e.getMessage());
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handle.sendMessage(msg);
			}
		}.start();
	}

}
