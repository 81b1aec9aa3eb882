/*
 * Handler for InputSaveCallback's other-device-login dialog. Any message logs out, closes all
 * activities and opens LoginActivity from InputActivity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class RelogonHandler extends Handler {
    final InputSaveCallback callback;

    RelogonHandler(InputSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().logout(callback.activity);
        ZZQSApplication.getInstance().finishAllActivities();
        callback.activity.startActivity(new Intent(callback.activity, LoginActivity.class));
    }
}
