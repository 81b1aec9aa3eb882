/*
 * Ends the forgot-password request for ForgetPwdActivity, closing the loading dialog on both
 * outcomes before anything else shows.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;

/**
 * 找回密码网络请求回调：成功后回到登录页面用新密码登录
 */
class RetrieveCallback implements ApiClient.ResultCallback {
    final ForgetPwdActivity activity;

    RetrieveCallback(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.loadingDialog.dismiss();
        Toast.makeText(activity, R.string.prompt_resetting_pwd_success, Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
        // Finishing removes this screen, so back from the login page does not return to it.
        activity.finish();
    }

    @Override
    public void onFailure(Object result) {
        activity.loadingDialog.dismiss();
        // The failure result is shown through toString, so it must not be null.
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
    }
}
