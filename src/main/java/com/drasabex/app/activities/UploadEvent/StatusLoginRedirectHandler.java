/*
 * Runs when the login-elsewhere dialog from OrderStatusCallback sends a message. It logs the user
 * out, finishes all activities and opens the login screen from the page's application context.
 */
package com.drasabex.app.activities.UploadEvent;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.activities.LoginActivity;
import com.drasabex.app.app.ZZQSApplication;

/**
 * 在其他地方登录跳转并清除登录信息
 */
class StatusLoginRedirectHandler extends Handler {

    final OrderStatusCallback parent;

    StatusLoginRedirectHandler(OrderStatusCallback parent) {
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().logout(parent.activity);
        ZZQSApplication.getInstance().finishAllActivities();
        parent.activity.startActivity(new Intent(parent.activity.getApplicationContext(), LoginActivity.class));
    }
}
