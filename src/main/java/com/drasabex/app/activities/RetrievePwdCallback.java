/*
 * Ends the change-password request for RetrievePwdActivity; the progress dialog is given by the
 * caller and is dismissed on both outcomes.
 */
package com.drasabex.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;

/**
 * 修改密码网络请求回调：成功后回到登录页面用新密码登录
 */
class RetrievePwdCallback implements ApiClient.ResultCallback {
    final RetrievePwdActivity activity;
    final ProgressDialog dialog;

    RetrievePwdCallback(RetrievePwdActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        dialog.dismiss();
        Toast.makeText(activity, R.string.prompt_resetting_pwd_success, Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
        // Finishing removes this screen, so back from the login page does not reopen the change
        // form.
        activity.finish();
    }

    @Override
    public void onFailure(Object result) {
        dialog.dismiss();
        // A failure leaves the screen open with its input and shows the result's toString, which
        // must not be null.
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
    }
}
