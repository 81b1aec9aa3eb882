/*
 * Handler for the dialog opened by OrderSyncCallback. Any message logs out, closes all activities
 * and opens LoginActivity using the application context.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class OrderSyncRelogonHandler extends Handler {

    final OrderSyncCallback callback;

    OrderSyncRelogonHandler(OrderSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().logout(callback.activity);
        ZZQSApplication.getInstance().finishAllActivities();
        callback.activity.startActivity(new Intent(callback.activity.getApplicationContext(), LoginActivity.class));
    }
}
