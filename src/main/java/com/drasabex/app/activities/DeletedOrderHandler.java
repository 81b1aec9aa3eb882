/*
 * Handler with no handleMessage override, so messages it receives do nothing.
 */
package com.drasabex.app.activities;

import android.os.Handler;

class DeletedOrderHandler extends Handler {
    final SyncOrdersThread thread;

    DeletedOrderHandler(SyncOrdersThread thread) {
        this.thread = thread;
    }
}
