/*
 * Keeps the server's reply, cast to String, as pendingCode for the later change request; on
 * failure the message is shown and the countdown ends at once.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.api.ApiClient;

/**
 * 获取验证码网络请求回调：保存短信凭证，修改密码时与验证码一同提交
 */
class SendAuthCodeCallback implements ApiClient.ResultCallback {
    final RetrievePwdActivity activity;

    SendAuthCodeCallback(RetrievePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.pendingCode = (String) result;
    }

    @Override
    public void onFailure(Object result) {
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
        activity.authCodeTimer.onFinish();
    }
}
