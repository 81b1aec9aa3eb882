/*
 * Resets a password using a phone number, an SMS verification code and a new password typed twice.
 * onCreate builds the views and a 120-second countdown, then registers a VerifyCodeObserver on the
 * SMS content URI with the activity's handler. onDestroy dismisses the dialog, cancels the
 * countdown and unregisters the observer. The send-code button validates the phone number, greys
 * itself out while the countdown runs and calls sendAuthCode. The retrieve button checks the
 * passwords locally, shows a non-cancelable dialog and calls retrievePassword with the trimmed
 * inputs and the token field.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.AppPrefs;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.widgets.LoadingDialog;

/**
 * 找回密码页面
 */
public class ForgetPwdActivity extends BaseActivity implements OnClickListener {
	EditText phoneEdit;
	EditText authCodeEdit;
	EditText passwordEdit;
	EditText confirmPasswordEdit;
	Button retrieveButton;
	Button sendCodeButton;
	TextView titleView;
	AuthCodeTimer countDownTimer;
	VerifyCodeObserver observer;
	/**
	 * Passed to retrievePassword as it stands; nothing in this class assigns it.
	 */
	String token;
	LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget_pwd);
		initViews();
		initData();
		// The handler field is initialised when the activity is constructed, so it already exists
		// when the observer receives it here.
		observer = new VerifyCodeObserver(this, this.handler);
		getContentResolver().registerContentObserver(
				AppPrefs.SMS_URI, true, observer);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		// Stops the ticks, which would otherwise keep updating the button of a destroyed screen.
		countDownTimer.cancel();
		getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		phoneEdit = (EditText) findViewById(R.id.mobile_phone);
		authCodeEdit = (EditText) findViewById(R.id.auth_code);
		passwordEdit = (EditText) findViewById(R.id.password);
		confirmPasswordEdit = (EditText) findViewById(R.id.password_again);
		retrieveButton = (Button) findViewById(R.id.retrieveBtn);
		sendCodeButton = (Button) findViewById(R.id.send_auth_code);
		titleView = (TextView) findViewById(R.id.head_title);
		retrieveButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		findViewById(R.id.head_back).setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		titleView.setText(R.string.view_tv_retrieve_pwd);
		// 定时器构造120秒倒计时
		countDownTimer = new AuthCodeTimer(120000, 1000);
		// Prefills the phone field from the stored user when one exists.
		if(ZZQSApplication.getInstance().getUser()!=null){
			User user = ZZQSApplication.getInstance().getUser();
			phoneEdit.setText(user.getUsername());
		}
		
		((TextView) findViewById(R.id.head_title)).setText(R.string.view_tv_retrieve_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_auth_code:
			//验证手机号码有效性
			if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
				Toast.makeText(this, R.string.prompt_phone_is_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtils.isPhoneNumber(phoneEdit.getText().toString())) {
				Toast.makeText(this, R.string.prompt_phone_is_error, Toast.LENGTH_SHORT).show();
				return;
			}
			//进入倒计时
			sendCodeButton.setEnabled(false);
			sendCodeButton.setBackgroundResource(R.drawable.bg_gray_corners);
			countDownTimer.start();
			//发送验证码
			ApiClient.getInstance(getApplicationContext()).sendAuthCode(phoneEdit.getText().toString(), new SendCodeCallback(this));
			break;

		case R.id.retrieveBtn:
			
			String newPhoneNum = phoneEdit.getText().toString().trim();   //输入的注册手机号 
			String newPassword = passwordEdit.getText().toString().trim();    // 输入的新密码
			String confirmPassword = confirmPasswordEdit.getText().toString().trim();   //再次输入的密码
			String authCode = authCodeEdit.getText().toString().trim(); //输入的验证码
			
			//密码为空
			if (StringUtils.isEmpty(newPassword)) {
				Toast.makeText(this, R.string.prompt_pwd_is_null,Toast.LENGTH_SHORT).show();
				return;
			}
			//两次密码不一致
			else if (!confirmPassword.equals(newPassword)) {
				Toast.makeText(this, R.string.prompt_pwd_is_different,Toast.LENGTH_SHORT).show();
				return;
			}
			else if (newPassword.length() < 6) {
				Toast.makeText(this, R.string.prompt_pwd_is_short,Toast.LENGTH_SHORT).show();
				return;
			}	
			// The dialog cannot be cancelled while the request is in flight.
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(getString(R.string.prompt_dl_submitting));
			loadingDialog.show();
			//发送修改密码请求
			ApiClient.getInstance(
					this.getApplicationContext()).
					retrievePassword(
							newPhoneNum,
							newPassword,
							authCode,
							token,
							new RetrieveCallback(this));
			break;

		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handler
	 */
	public Handler handler = new ForgetPwdHandler(this);
	
	/**
	 * 倒计时定时器
	 */
	class AuthCodeTimer extends CountDownTimer {

		public AuthCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the whole seconds remaining; for example, 119500 ms left shows "119秒".
			sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// Restores the button to its enabled blue state and original label so a new code can
			// be sent.
			cancel();
			sendCodeButton.setEnabled(true);
			sendCodeButton.setBackgroundResource(R.drawable.bg_blue_corners);
			sendCodeButton.setText(R.string.view_bt_send_auth_code);
		}

	};

}
