/*
 * Keeps the server's reply, cast to String, as token for the later reset request; on failure the
 * message is shown and the countdown ends at once.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.api.ApiClient;

/**
 * 获取验证码网络请求回调：保存短信凭证，找回密码时与验证码一同提交
 */
class SendCodeCallback implements ApiClient.ResultCallback {
    final ForgetPwdActivity activity;

    SendCodeCallback(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.token = (String) result;
    }

    @Override
    public void onFailure(Object result) {
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
        activity.countDownTimer.onFinish();
    }
}
