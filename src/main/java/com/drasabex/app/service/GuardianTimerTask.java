/*
 * Runs on the Timer's thread and reads the two services' static running flags. Calling
 * startService on a service that is already running only delivers another onStartCommand, so a
 * false flag that is stale just repeats the start.
 */
package com.drasabex.app.service;

import android.content.Intent;

import java.util.TimerTask;

/**
 * Starts again, every ten seconds, the background services that have stopped.
 */
class GuardianTimerTask extends TimerTask {
    final GuardianService service;

    GuardianTimerTask(GuardianService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!HeartbeatService.isRunning) {
            service.startService(new Intent(service, HeartbeatService.class));
        }
        if (!UploadTraceService.running) {
            service.startService(new Intent(service, UploadTraceService.class));
        }
    }
}
