/*
 * Lets the logged-in user reset a password with an SMS code. The send button starts a 120-second
 * countdown and requests a code for the user's phone, while a content observer on the SMS URI,
 * built with this activity's handler, watches incoming messages. Submitting checks that both
 * password fields match, shows a non-cancelable progress dialog and sends the phone, new password,
 * typed code and pendingCode to the API. onDestroy cancels the timer and unregisters the observer.
 */
package com.drasabex.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.utils.AppPrefs;
import com.drasabex.app.utils.StringUtils;

/**
 * 忘记密码
 */
public class RetrievePwdActivity extends BaseActivity implements View.OnClickListener {

	EditText authCodeInput;
	EditText passwordInput;
	EditText passwordAgainInput;
	Button sendAuthCodeButton; // 发送验证码btn
	Button retrieveButton;
	TextView phoneText; // 手机号码
	TextView headTitle; // 头标题

	AuthCodeTimer authCodeTimer;
	VerifyCodeObserver observer;
	String pendingCode;

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_retrieve_pwd);
		bindViews();
		initData();
		// handler is declared at the bottom of the class, but field initializers run during
		// construction, so it is already set here.
		observer = new VerifyCodeObserver(
				this, handler);
		getContentResolver().registerContentObserver(
				AppPrefs.SMS_URI, true,
				observer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		authCodeTimer.cancel();
		getContentResolver().unregisterContentObserver(observer);
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		phoneText = (TextView) findViewById(R.id.mobilePhone);
		authCodeInput = (EditText) findViewById(R.id.AuthCode);
		passwordInput = (EditText) findViewById(R.id.password);
		passwordAgainInput = (EditText) findViewById(R.id.passwordAgain);
		retrieveButton = (Button) findViewById(R.id.retrieveBtn);
		sendAuthCodeButton = (Button) findViewById(R.id.sendAuthCode);
		headTitle = (TextView) findViewById(R.id.head_title);

		retrieveButton.setOnClickListener(this);
		sendAuthCodeButton.setOnClickListener(this);

		findViewById(R.id.head_back).setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		phone = ZZQSApplication.getInstance().getUser().getUsername();
		headTitle.setText(R.string.retrieve_pwd);
		authCodeTimer = new AuthCodeTimer(120 * 1000, 1000);

		// This local shadows the phone field; the saved number set below is replaced two lines
		// later by the field's value, the user's username.
		String phone = AppPrefs.getSavedPhone(getApplicationContext());
		if (!StringUtils.isEmpty(phone)) {
			phoneText.setText(phone);
		}
		((TextView) findViewById(R.id.head_title)).setText(R.string.retrieve_pwd);
		phoneText.setText("" + this.phone);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sendAuthCode:
			// The button is disabled and the countdown starts before the request goes out; within
			// this class, only the timer's onFinish enables it again.
			sendAuthCodeButton.setEnabled(false);
			sendAuthCodeButton.setBackgroundResource(R.drawable.bg_gray_corners);
			authCodeTimer.start();
			ApiClient.getInstance(getApplicationContext()).sendAuthCode(phone,
					new SendAuthCodeCallback(this));

			break;

		case R.id.retrieveBtn:
			// 取值
			String pass = passwordInput.getText().toString().trim();
			String authCode = authCodeInput.getText().toString().trim();
			// Both fields are compared after trimming, so two blank fields count as equal; on a
			// mismatch a toast is shown and no request is sent.
			if (!passwordAgainInput.getText().toString().trim().equals(pass)) {
				Toast.makeText(this, R.string.prompt_pwd_is_different, Toast.LENGTH_SHORT).show();
				break;
			}
			final ProgressDialog dialog = new ProgressDialog(RetrievePwdActivity.this);
			dialog.setCancelable(false);
			dialog.setMessage("提交中，请稍后。。。");
			dialog.show();
			ApiClient.getInstance(RetrievePwdActivity.this).retrievePassword(
					phone, pass, authCode, pendingCode,
					new RetrievePwdCallback(this, dialog));
			break;

		case R.id.head_back:
			finish();
			break;

		default:
			break;
		}
	}

	class AuthCodeTimer extends CountDownTimer {

		public AuthCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long untilTime) {
			// Integer division truncates, so 119500 ms left shows 119 seconds.
			sendAuthCodeButton.setText(untilTime / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			this.cancel();
			sendAuthCodeButton.setEnabled(true);
			sendAuthCodeButton.setBackgroundResource(R.drawable.bg_blue_corners);
			sendAuthCodeButton.setText(R.string.send_auth_code);
		}
	}

	public Handler handler = new RetrievePwdHandler(this);
}
