/*
 * Finishes binding the push ID after the sign-up login. On server success the ID is set on the
 * user and the user is saved locally again. On failure nothing changes, so the saved user keeps
 * its previous device ID.
 */
package com.drasabex.app.activities;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;

/**
 * 登录后自动绑定pushID请求回调
 */
class BindPushCallback implements ApiClient.ResultCallback{
    final LoginAfterSignupCallback parent;
    final User user;
    final String pushId;

    BindPushCallback(LoginAfterSignupCallback parent, User user, String pushId) {
        this.parent = parent;
        this.user = user;
        this.pushId = pushId;
    }

    public void onSuccess(Object result) {
        // 更新本地用户信息
        user.setDeviceId(pushId);
        ZZQSApplication.getInstance().saveUser(user);
    }

    public void onFailure(Object result) {
    }
}
