/*
 * Handler given to the other-device-login dialog by CompanyLoadCallback. Any message it receives,
 * whatever its what value, logs the user out, closes all activities and opens LoginActivity
 * through the callback's MainActivity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class CompanyRelogonHandler extends Handler {

    final CompanyLoadCallback callback;

    CompanyRelogonHandler(CompanyLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().logout(callback.activity);
        ZZQSApplication.getInstance().finishAllActivities();
        callback.activity.startActivity(new Intent(callback.activity.getApplicationContext(), LoginActivity.class));
    }
}
