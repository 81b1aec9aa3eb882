package com.drasabex.app.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.activities.LoginActivity;
import com.drasabex.app.app.ZZQSApplication;

class LogoutHandler extends Handler {
    final PushReceiver receiver;
    final Context context;
    final Activity activity;

    LogoutHandler(PushReceiver pushReceiver, Context context, Activity activity) {
        this.receiver = pushReceiver;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Any message triggers this and its contents are ignored. logout runs, the open screens close, then
     * LoginActivity starts from the stored activity.
     */
    @Override
    public void handleMessage(Message message) {
        ZZQSApplication.getInstance().logout(this.context);
        ZZQSApplication.getInstance().finishAllActivities();
        this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
    }
}
