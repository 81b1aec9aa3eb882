/*
 * TimerTask that starts HeartbeatService whenever the service's static isRunning flag reports it
 * stopped. Each timer tick can therefore restart the service.
 */
package com.drasabex.app.activities;

import android.content.Intent;

import com.drasabex.app.service.HeartbeatService;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {

    final MainActivity activity;

    HeartbeatTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!HeartbeatService.isRunning) {
            //调用启动心跳服务的程序
            activity.startService(new Intent(activity.getApplicationContext(), HeartbeatService.class));
        }
    }
}
