/*
 * A Handler on the looper of the thread that builds it; its only effect is setting
 * HeartbeatService.isRunning to false, and the stored receiver is never read.
 */
package com.drasabex.app.receiver;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.service.HeartbeatService;

class HeartbeatResetHandler extends Handler {
    final UnOpenReceiver receiver;

    HeartbeatResetHandler(UnOpenReceiver unOpenReceiver) {
        this.receiver = unOpenReceiver;
    }

    /**
     * Any message clears HeartbeatService.isRunning; the message contents are not read.
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        HeartbeatService.isRunning = false;
    }
}
