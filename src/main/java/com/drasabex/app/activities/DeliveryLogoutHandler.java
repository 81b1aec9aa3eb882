/*
 * Handler given to the "disconnected" dialog of DeliveryOrderLoadCallback. On any message it
 * removes the activity from the application's list, logs out, finishes the activity and opens
 * LoginActivity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class DeliveryLogoutHandler extends Handler {
    final DeliveryOrderLoadCallback callback;

    DeliveryLogoutHandler(DeliveryOrderLoadCallback orderLoadCallback) {
        this.callback = orderLoadCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().removeActivity(this.callback.activity);
        ZZQSApplication.getInstance().logout(this.callback.activity);
        this.callback.activity.finish();
        this.callback.activity.startActivity(new Intent(this.callback.activity.getApplicationContext(), LoginActivity.class));
    }
}
