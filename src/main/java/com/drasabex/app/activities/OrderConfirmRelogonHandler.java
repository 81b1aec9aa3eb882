/*
 * Handler for the dialog opened by OrderConfirmCallback. Any message, whatever its what value,
 * logs out, closes all activities and opens LoginActivity from the callback's MainActivity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class OrderConfirmRelogonHandler extends Handler {

    final OrderConfirmCallback callback;

    OrderConfirmRelogonHandler(OrderConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().logout(callback.activity);
        ZZQSApplication.getInstance().finishAllActivities();
        callback.activity.startActivity(new Intent(callback.activity, LoginActivity.class));
    }
}
