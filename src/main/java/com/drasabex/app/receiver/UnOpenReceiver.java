/*
 * Does no work itself: each broadcast only posts an empty message to a new HeartbeatResetHandler
 * built in onReceive, and the reset runs when that handler takes the message.
 */
package com.drasabex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by HeartbeatService for changes of the network: each one clears the heartbeat's
 * running flag, so that MainActivity's timer starts the heartbeat again and it looks after the
 * background services.
 */
public class UnOpenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new HeartbeatResetHandler(this).sendEmptyMessage(0);
    }
}
