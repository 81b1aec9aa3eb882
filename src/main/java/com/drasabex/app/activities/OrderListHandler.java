/*
 * Handler tied to one list of orders. A message with what 100 runs the batch operation on that
 * list and then leaves batch mode. Every other code is ignored.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class OrderListHandler extends Handler {

    final MainActivity activity;
    final List orders;

    OrderListHandler(MainActivity activity, List orders) {
        this.activity = activity;
        this.orders = orders;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                // The batch operation runs before batch mode is reset.
                activity.startBatchOperation(orders);
                activity.resetBatchMode();
                break;
            default:
                break;
        }
    }

}
