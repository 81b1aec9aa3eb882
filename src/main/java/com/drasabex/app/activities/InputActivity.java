/*
 * Lets the user edit one profile field (nickname, driving-licence date or phone), chosen by the
 * int extra under INFO_TYPE_KEY. initData loads the current value from the application's user into
 * either the text input or the date view and keeps it as originalValue. onClick compares the
 * edited value with originalValue, validates it, writes it into the user object and sends that
 * object with ApiClient.updateUser while the loading dialog is shown. InputSaveCallback receives
 * this activity to handle the save result.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.DrivingDatePicker;
import com.drasabex.app.widgets.LoadingDialog;

import java.util.Timer;

public class InputActivity extends BaseActivity implements View.OnClickListener {
	public static final String INFO_TYPE_KEY = "info_type";
	public static final int TYPE_NAME = 1;
	public static final int TYPE_DRIVING_DATE = 2;
	public static final int TYPE_PHONE = 3;
	TextView titleView;
	TextView rightView;
	TextView backView;
	TextView dateView;
	EditText inputView; //用户输入
	DrivingDatePicker drivingDatePicker;
	/**
	 * Holds TYPE_NAME, TYPE_DRIVING_DATE or TYPE_PHONE; any other value, including the default 0,
	 * matches no switch case, so the title stays unset and originalValue stays null.
	 */
	private int infoType;
	LoadingDialog loadingDialog;

	User user;
	/**
	 * Holds the value shown when the screen opened; onClick treats an equal value as no change and
	 * finishes without saving.
	 */
	private String originalValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_input);
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the saving dialog if a save was still pending when the activity is destroyed.
		loadingDialog.dismiss();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(InputActivity.this);
		inputView = (EditText) findViewById(R.id.input_info);
		// Runs ShowInputTask once, 200 ms after the views are set up, on the Timer's own
		// background thread rather than the UI thread.
		Timer timer = new Timer(); 
        timer.schedule(new ShowInputTask(this), 200);
		backView = (TextView) findViewById(R.id.head_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.head_title);
		rightView = (TextView) findViewById(R.id.head_right);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);

		dateView = (TextView) findViewById(R.id.driver_date);
		dateView.setOnClickListener(this);
	}

	private void initData() {
		user = ZZQSApplication.getInstance().getUser();
		infoType = getIntent().getIntExtra(INFO_TYPE_KEY, 0);
		rightView.setText(R.string.view_tv_finish);
		switch (infoType) {
		case TYPE_NAME:
			titleView.setText(R.string.view_tv_modify_name);
			originalValue = user.getNickname();
			if (!StringUtils.isEmpty(originalValue)) {
				inputView.setText(originalValue);
			}
			inputView.setHint(R.string.view_et_input_name);
			inputView.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case TYPE_DRIVING_DATE: // 驾驶证日期
			dateView.setVisibility(View.VISIBLE);
			// For dates the text input is hidden, and dateView, which opens the picker when
			// clicked, carries the value instead.
			inputView.setVisibility(View.GONE);
			titleView.setText(R.string.view_tv_modify_driving_date);
			originalValue = user.getDrivingDate();
			if (!StringUtils.isEmpty(originalValue)) {
				dateView.setText(originalValue);
			} else {
				dateView.setHint(R.string.view_et_input_driving_date);
			}
			// The picker starts from the stored date, which may be empty or null when none is
			// saved.
			drivingDatePicker = new DrivingDatePicker(this, originalValue);
			break;
		case TYPE_PHONE:
			titleView.setText(R.string.view_tv_modify_phone);
			originalValue = user.getPhone();
			if (!StringUtils.isEmpty(originalValue)) {
				inputView.setText(originalValue);
			} else {
				// With no saved phone the username is prefilled, but originalValue stays empty, so
				// accepting that prefill unchanged still counts as an edit and goes through the
				// phone check and save.
				inputView.setText(user.getUsername());
			}
			inputView.setHint(R.string.view_et_input_phone);
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		// Moves the cursor to the end of any prefilled text.
		inputView.setSelection(inputView.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.head_right: { //点击完成后
			String value;
			// The date is read from dateView's text, not from the hidden input.
			if(infoType == TYPE_DRIVING_DATE){	//修改驾驶证信息
				value = dateView.getText().toString().trim();
			}else{
				value = inputView.getText().toString().trim();
			}
			// The trimmed value is never null, so a null originalValue never matches and the flow
			// falls through to the emptiness test.
			if (!value.equals(originalValue)) {//判断输入内容是否与已存内容相同
				if (!StringUtils.isEmpty(value)) {//判断不能为空
					switch (infoType) {
					case TYPE_NAME:
						user.setNickname(value);
						break;
					case TYPE_DRIVING_DATE:
						user.setDrivingDate(value);
						break;
					case TYPE_PHONE:
						// Only the phone value is format-checked; a rejected number returns before
						// the dialog is shown or anything is sent, and the user object is left
						// unchanged.
						if (StringUtils.isPhoneNumber(value)) {
							user.setPhone(value);
						} else {
							Toast.makeText(InputActivity.this,
									R.string.prompt_phone_is_error,
									Toast.LENGTH_SHORT).show();
							return;
						}
						break;
					}
					loadingDialog.setMessage(getString(R.string.prompt_dl_saving));
					loadingDialog.show();
					// The setters above have already changed the user object held by this
					// activity, and that same object is what gets sent.
					ApiClient.getInstance(getApplicationContext()).updateUser(user,
							new InputSaveCallback(this));	//提交修改内容保存
				} else {
					// Empty input shakes the input field and shows a toast, leaving the user on
					// the screen.
					Animation shakeAnimation = AnimationUtils.loadAnimation(this,
							R.anim.jitter);
					inputView.startAnimation(shakeAnimation);
					Toast.makeText(InputActivity.this,
							R.string.prompt_no_content, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(InputActivity.this, R.string.prompt_no_modify,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
			break;
		case R.id.driver_date:
			drivingDatePicker.showPicker(dateView);
			break;
		}
	}

}
