/*
 * Handler given to the other-device-login dialog from SaveUserInfoCallback. On any message it logs
 * the user out, clears temp images and opens the login screen from the user info activity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

/**
 * 用户信息页面保存信息失败，重定向监听
 */
class SaveUserInfoRedirectHandler extends Handler {
    final SaveUserInfoCallback parent;

    SaveUserInfoRedirectHandler(SaveUserInfoCallback parent) {
        this.parent = parent;
    }

    /**
     * msg is not read, so its what and obj values make no difference.
     */
    public void handleMessage(Message msg) {
        // 清除用户信息
        ZZQSApplication.getInstance().logout(parent.activity);
        // 清除临时图片
        ZZQSApplication.getInstance().clearTempFiles();
        // 返回登录页面
        parent.activity.startActivity(new Intent(
                parent.activity.getApplicationContext(),
                LoginActivity.class));
    }
}
