/*
 * Runs the signup screen, where the user enters a phone number, an SMS auth code and a password
 * typed twice. Tapping send checks the phone number, locks the send button behind a 60-second
 * countdown and asks ApiClient for a code. Tapping commit validates every field, shows a
 * non-cancelable loading dialog and submits the registration with a RegisterCallback. onCreate
 * registers a content observer on AppPrefs.SMS_URI and hands it the handler. onDestroy dismisses
 * the dialog, cancels the countdown and unregisters the observer, so it depends on onCreate having
 * set all three.
 */
package com.drasabex.app.activities;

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
import com.drasabex.app.utils.AppPrefs;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.LoadingDialog;

public class SignupActivity extends BaseActivity implements View.OnClickListener {

    EditText phoneInput, authCodeInput, passwordInput, passwordAgainInput;
    Button commitButton, sendCodeButton;
    TextView agreementView;
    TextView titleView;

    AuthCodeCountdown timer;
    VerifyCodeObserver smsObserver;

    String savedPhone;

    LoadingDialog loadingDialog;

    /**
     * The same handler instance is passed to VerifyCodeObserver in onCreate, so messages the
     * observer posts are handled by SignupMessageHandler with this activity.
     */
    public Handler handler = new SignupMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signup);

        // notifyForDescendants is true, so changes under any child of AppPrefs.SMS_URI reach the
        // observer, which is given the handler.
        smsObserver = new VerifyCodeObserver(this, handler);
        getContentResolver().registerContentObserver(AppPrefs.SMS_URI, true, smsObserver);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadingDialog and timer are assigned in initViews and initData, both called from
        // onCreate, so they are non-null here once onCreate has completed.
        loadingDialog.dismiss();
        timer.cancel();
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);

        findViewById(R.id.auth).setVisibility(View.GONE);

        phoneInput = (EditText) findViewById(R.id.mobile_phone);
        authCodeInput = (EditText) findViewById(R.id.auth_code);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordAgainInput = (EditText) findViewById(R.id.password_again);
        commitButton = (Button) findViewById(R.id.commit_signup);
        sendCodeButton = (Button) findViewById(R.id.send_auth_code);
        agreementView = (TextView) findViewById(R.id.user_agreement);
        titleView = (TextView) findViewById(R.id.head_title);

        commitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.head_back).setOnClickListener(this);
        agreementView.setOnClickListener(this);

        ((TextView) findViewById(R.id.head_title)).setText(R.string.view_bt_sign_up);
    }

    private void initData() {
        titleView.setText(R.string.view_bt_sign_up);
        // The countdown runs 60000 ms with a tick every 1000 ms, which matches the "60秒" label set
        // just before timer.start().
        timer = new AuthCodeCountdown(60000L, 1000L);
        String phone = AppPrefs.getSavedPhone(this);
        // A saved phone number is copied into the input only when it is non-empty, so an empty
        // saved value leaves any hint text visible.
        if (!StringUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.send_auth_code:
                // send auth code
                if (StringUtils.isEmpty(phoneInput.getText().toString())) {
                    Toast.makeText(this, R.string.prompt_phone_is_null, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    Toast.makeText(this, R.string.prompt_phone_is_error, Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // The button is disabled before the request goes out, so repeated taps cannot
                    // start new requests or restart the timer until onFinish re-enables it.
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setBackgroundResource(R.drawable.bg_gray_corners);
                    sendCodeButton.setText("60秒");
                    timer.start();
                }

                // This line runs only when both checks pass, because each failing branch breaks
                // out of the switch before reaching it.
                ApiClient.getInstance(getApplicationContext()).sendAuthCode(phoneInput.getText().toString(), new SignupCallback(this));
                break;
            case R.id.commit_signup:
                final String phone = phoneInput.getText().toString().trim();
                final String password = passwordInput.getText().toString().trim();
                final String passwordAgain = passwordAgainInput.getText().toString().trim();
                final String authCode = authCodeInput.getText().toString().trim();

                // The checks run in order and only the first failure is reported. For example,
                // "abc" and "abd" show the mismatch prompt, while "abc" typed twice passes the
                // equality check and then fails the six-character minimum.
                if (StringUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.prompt_phone_is_null, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!StringUtils.isPhoneNumber(phone)) {
                    Toast.makeText(this, R.string.prompt_phone_is_error, Toast.LENGTH_SHORT).show();
                    break;
                } else if (StringUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.prompt_pwd_is_null, Toast.LENGTH_SHORT).show();
                    break;
                } else if (!passwordAgain.equals(password)) {
                    Toast.makeText(this, R.string.prompt_pwd_is_different, Toast.LENGTH_SHORT).show();
                    break;
                } else if (password.length() < 6) {
                    Toast.makeText(this, R.string.prompt_pwd_is_short, Toast.LENGTH_SHORT).show();
                    break;
                }

                // The dialog cannot be cancelled while the request is in flight. RegisterCallback
                // receives the trimmed phone and password along with the activity.
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.prompt_dl_submitting));
                loadingDialog.show();
                ApiClient.getInstance(getApplicationContext()).register(phone, password, "100", "100",
                        new RegisterCallback(this, phone, password));
                break;
            default:
                break;
        }
    }

    class AuthCodeCountdown extends CountDownTimer {
        public AuthCodeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 42300 ms left shows "42秒".
            sendCodeButton.setText(millisUntilFinished / 1000L + "秒");
        }

        @Override
        public void onFinish() {
            // Once the countdown ends, the button is re-enabled and its green background and
            // original send label are restored.
            cancel();
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.bg_green_corners);
            sendCodeButton.setText(R.string.view_bt_send_auth_code);
        }
    }

}
