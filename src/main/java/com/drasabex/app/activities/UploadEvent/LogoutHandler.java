/*
 * Runs when the disconnected-session dialog reports back, whatever the message holds. It removes
 * the owning activity from the application's tracked list, logs out, and opens the login screen.
 */
package com.drasabex.app.activities.UploadEvent;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.activities.LoginActivity;
import com.drasabex.app.app.ZZQSApplication;

class LogoutHandler extends Handler {

    final OrderBatchCallback owner;

    LogoutHandler(OrderBatchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().removeActivity(owner.activity);
        ZZQSApplication.getInstance().logout(owner.activity);
        owner.activity.startActivity(new Intent(owner.activity.getApplicationContext(), LoginActivity.class));
    }

}
