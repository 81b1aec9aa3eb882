/*
 * Handles the automatic login that RegisterCallback starts with the new credentials. On a User
 * result it closes the loading dialog, shows the success toast and saves the user as current. If
 * the push receiver already holds a device ID, it also asks the server to bind it through
 * BindPushCallback. After any successful call, whatever the result type, it opens the post-signup
 * guide and finishes the sign-up screen. A failed login only hides the dialog and shows the error
 * text, leaving the sign-up screen open.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.User;
import com.drasabex.app.receiver.PushReceiver;
import com.drasabex.app.utils.StringUtils;

/**
 * 注册后登录请求回调
 */
class LoginAfterSignupCallback implements ApiClient.ResultCallback{
    final RegisterCallback parent;

    LoginAfterSignupCallback(RegisterCallback parent) {
        this.parent = parent;
    }

    public void onSuccess(Object result) {
        if (result instanceof User) {
            final User user = (User) result;
            // 取消dialog
            if (parent.activity.loadingDialog.isShowing()) {
                parent.activity.loadingDialog.dismiss();
            }
            Toast.makeText(parent.activity, R.string.prompt_sign_up_success, Toast.LENGTH_SHORT).show();
            // The new driver is the logged-in one, whether or not a push ID can be bound.
            ZZQSApplication.getInstance().saveUser(user);
            // 登录成功后顺便绑定一下pushID
            String pushId = PushReceiver.deviceId;
            // When no push ID is known yet, the server is not asked and BindPushCallback never
            // runs.
            if (!StringUtils.isEmpty(pushId)) {
                // 绑定pushID
                ApiClient.getInstance(parent.activity.getApplicationContext()).registerPushToken(pushId, new BindPushCallback(this, user, pushId));
            }
        }

        // 进入注册指引页面
        parent.activity.startActivity(new Intent(parent.activity.getApplicationContext(), GuideAfterSignupActivity.class));
        // 完成当前的注册页面
        parent.activity.finish();
    }

    public void onFailure(Object result) {
        if (parent.activity.loadingDialog.isShowing()) {
            parent.activity.loadingDialog.dismiss();
        }
        Toast.makeText(parent.activity, result.toString(), Toast.LENGTH_SHORT).show();
    }
}
