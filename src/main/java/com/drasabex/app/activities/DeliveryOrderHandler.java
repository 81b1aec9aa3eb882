/*
 * Handler that, on any message, reloads the activity's orders and then stops its refresh
 * indicator, in that order.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

class DeliveryOrderHandler extends Handler {
    final DeliveryOrderActivity activity;

    DeliveryOrderHandler(DeliveryOrderActivity orderActivity) {
        this.activity = orderActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.activity.loadOrders();
        this.activity.stopRefreshing();
    }
}
