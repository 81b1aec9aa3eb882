/*
 * Handler given to the "disconnected" dialog of CompaniesLoadCallback. Any message removes
 * CompaniesActivity from the application's list, logs out, finishes the activity and opens
 * LoginActivity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class LogoutHandler extends Handler {
    final CompaniesLoadCallback callback;

    LogoutHandler(CompaniesLoadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().removeActivity(this.callback.activity);
        ZZQSApplication.getInstance().logout(this.callback.activity);
        this.callback.activity.finish();
        this.callback.activity.startActivity(new Intent(this.callback.activity.getApplicationContext(), LoginActivity.class));
    }
}
