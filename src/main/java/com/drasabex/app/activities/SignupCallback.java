/*
 * Handles the request for a verification code. Success stores the returned phone string on the
 * sign-up activity. Failure shows the error and, when a timer exists, ends the countdown by
 * calling onFinish directly.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.api.ApiClient;

/**
 * 获取验证码网络请求回调
 */
class SignupCallback implements ApiClient.ResultCallback{
    final SignupActivity activity;

    SignupCallback(SignupActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(Object result) {
        activity.savedPhone = (String) result;
    }

    public void onFailure(Object result) {
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
        if (activity.timer != null) {
            activity.timer.onFinish();
        }
    }
}
