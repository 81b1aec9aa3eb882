/*
 * Startup runnable for MainActivity that syncs order status at once. It then checks for an app
 * update, but only when a network is available.
 */
package com.drasabex.app.activities;

import android.os.Handler;

import com.drasabex.app.api.NetworkUtils;
import com.drasabex.app.api.UpdateChecker;
import com.drasabex.app.app.ZZQSApplication;

class MainStartupTask implements Runnable {

    final MainActivity activity;

    MainStartupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //立刻同步
        activity.syncOrderStatus();

        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            //检查版本
            UpdateChecker.getInstance(activity.getApplicationContext()).checkUpdate(ZZQSApplication.getAppVersion(), activity, new Handler());
        }
    }
}
