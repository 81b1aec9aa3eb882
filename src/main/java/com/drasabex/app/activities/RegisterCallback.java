/*
 * Handles the sign-up request. On success it logs in at once with the username and password just
 * registered, passing control to LoginAfterSignupCallback, and the loading dialog stays open until
 * that login ends. On failure it hides the dialog and shows the error.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.api.ApiClient;

/**
 * 注册网络请求回调
 */
class RegisterCallback implements ApiClient.ResultCallback{
    final SignupActivity activity;
    final String username;
    final String password;

    RegisterCallback(SignupActivity activity, String username, String password) {
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    public void onSuccess(Object result) {
        // 然后执行登录操作
        ApiClient.getInstance(activity.getApplicationContext()).login(username, password, new LoginAfterSignupCallback(this));
    }

    public void onFailure(Object result) {
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
    }
}
