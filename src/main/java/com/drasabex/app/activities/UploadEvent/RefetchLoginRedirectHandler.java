/*
 * Runs when the login-elsewhere dialog from OrderRefetchCallback sends a message. It logs the user
 * out, finishes all activities and opens the login screen.
 */
package com.drasabex.app.activities.UploadEvent;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.activities.LoginActivity;
import com.drasabex.app.app.ZZQSApplication;

/**
 * 在其他地方登录跳转处理
 */
class RefetchLoginRedirectHandler extends Handler {

    final OrderRefetchCallback parent;

    RefetchLoginRedirectHandler(OrderRefetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message content is not checked; any message triggers the redirect.
        ZZQSApplication.getInstance().logout(parent.parent.activity);
        ZZQSApplication.getInstance().finishAllActivities();
        parent.parent.activity.startActivity(new Intent(parent.parent.activity.getApplicationContext(), LoginActivity.class));
    }
}
