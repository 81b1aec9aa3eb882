/*
 * Handler for the dialog opened by OrderChangeCallback. Any message logs out, closes all
 * activities and opens LoginActivity, reaching MainActivity through the confirm callback that owns
 * the change callback.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class OrderChangeRelogonHandler extends Handler {

    final OrderChangeCallback callback;

    OrderChangeRelogonHandler(OrderChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().logout(callback.callback.activity);
        ZZQSApplication.getInstance().finishAllActivities();
        callback.callback.activity.startActivity(new Intent(callback.callback.activity, LoginActivity.class));
    }
}
