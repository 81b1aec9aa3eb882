/*
 * A Handler given to the address-mismatch dialog. Only a message whose what is 100 passes the
 * stored orders to fragment.openOrdersOperation; any other what value is ignored, so the orders
 * stay unopened.
 */
package com.drasabex.app.fragment;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.entity.Order;

import java.util.List;

/**
 * OK on the mismatch dialog opens the batch operation screen with the chosen orders anyway.
 */
class BatchConfirmListener extends Handler {
    final OrderFragment fragment;
    /**
     * The constructor stores the caller's list itself, not a copy, so it is the same list
     * CancelOperationListener built.
     */
    final List<Order> orders;

    BatchConfirmListener(OrderFragment fragment, List<Order> orders) {
        this.fragment = fragment;
        this.orders = orders;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            fragment.openOrdersOperation(orders);
        }
    }
}
