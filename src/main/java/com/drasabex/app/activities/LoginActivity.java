/*
 * Phone-and-password login screen. onClick checks both fields for emptiness, then shows a
 * non-cancelable loading dialog and calls ApiClient.login with a LoginCallback that receives this
 * activity. The signup and forgot-password links open their screens and close this one.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.LoadingDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	EditText phoneEdit;
	EditText passwordEdit;
	Button loginButton;
	TextView forgetPasswordView;
	TextView signupView;
	User user;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		user = ZZQSApplication.getInstance().getUser();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        loadingDialog.dismiss();
	}

	private void initViews() {
		// Created first, so onDestroy can dismiss it on any path.
		loadingDialog = new LoadingDialog(LoginActivity.this);
		phoneEdit = (EditText) findViewById(R.id.mobile_phone);
		passwordEdit = (EditText) findViewById(R.id.password);
		forgetPasswordView = (TextView) findViewById(R.id.forgetPassword);
		signupView = (TextView) findViewById(R.id.signup);
		String signupText = getResources().getString(R.string.view_tv_sign_up_from_login);
		SpannableString spannableText = new SpannableString(signupText);
		// Styles the first six characters of the signup text gray; the string resource must have
		// at least six characters, or setSpan throws.
		spannableText.setSpan(new TextAppearanceSpan(this, R.style.color_gray), 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		signupView.setText(spannableText, TextView.BufferType.SPANNABLE);
		loginButton = (Button) findViewById(R.id.commitLogin);
		forgetPasswordView.setOnClickListener(this);
		signupView.setOnClickListener(this);
		findViewById(R.id.head_back).setOnClickListener(this);
		loginButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText(R.string.view_bt_login);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.signup:
			startActivity(new Intent(getApplicationContext(), SignupActivity.class));
			// Finishing here means pressing back on the signup screen does not return to this one.
			finish();
			break;
		case R.id.commitLogin:
			String phone = phoneEdit.getText().toString().trim();
			String pwd = passwordEdit.getText().toString().trim();
			// Both checks use trimmed text, so whitespace-only input counts as empty; the phone is
			// checked first, so only one toast shows at a time.
			if(StringUtils.isEmpty(phoneEdit.getText().toString()
					.trim())){
				//提示手机号为空
				Toast.makeText(LoginActivity.this, 
						R.string.prompt_phone_is_null, Toast.LENGTH_SHORT).show();
			}else if(StringUtils.isEmpty(passwordEdit.getText().toString()
					.trim())){
				//提示密码为空
				Toast.makeText(LoginActivity.this, 
						R.string.prompt_pwd_is_null, Toast.LENGTH_SHORT).show();
			}else{
				// Non-cancelable, so the user cannot dismiss it while the request is pending;
				// nothing in this class closes it except onDestroy.
				loadingDialog.setCancelable(false);
				loadingDialog.setMessage(getString(R.string.prompt_dl_logining));
				loadingDialog.show();
				// The trimmed values are sent, matching what was checked above.
				ApiClient.getInstance(getApplicationContext()).login(phone, pwd, new LoginCallback(LoginActivity.this));
			}
			break;
		case R.id.forgetPassword:
			startActivity(new Intent(getApplicationContext(), ForgetPwdActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
