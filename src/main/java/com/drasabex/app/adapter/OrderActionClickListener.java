/*
 * Turns a click into a message on the adapter's handler, with code 102 and the clicked order, so
 * the adapter's handler decides what the action does.
 */
package com.drasabex.app.adapter;

import android.os.Message;
import android.view.View;

import com.drasabex.app.entity.Order;

class OrderActionClickListener
        implements View.OnClickListener {

    final GroupedOrderAdapter adapter;

    final Order order;

    OrderActionClickListener(GroupedOrderAdapter adapter, Order order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        // obtainMessage takes a pooled Message that already targets this handler.
        Message message = adapter.handler.obtainMessage();
        message.what = 102;
        message.obj = order;
        adapter.handler.sendMessage(message);
    }
}
