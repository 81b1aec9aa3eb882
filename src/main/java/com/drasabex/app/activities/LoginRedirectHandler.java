/*
 * Runs when the other-device-login dialog raised by UserInfoSaveCallback fires. It logs out,
 * clears temp images and opens the login screen, reaching the user info activity through the
 * callback and its handler.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

/**
 * 登录失败重定向监听
 */
class LoginRedirectHandler extends Handler{
    final UserInfoSaveCallback parent;

    LoginRedirectHandler(UserInfoSaveCallback parent) {
        this.parent = parent;
    }

    /**
     * The message content is not read, so any message sent here triggers the logout.
     */
    public void handleMessage(Message msg) {
        // 清除用户信息
        ZZQSApplication.getInstance().logout(parent.parent.activity);
        // 清除临时图片
        ZZQSApplication.getInstance().clearTempFiles();
        // 返回登录页面
        parent.parent.activity.startActivity(new Intent(
                parent.parent.activity.getApplicationContext(),
                LoginActivity.class));
    }
}
