/*
 * Runs off the UI thread with a raw list of Order objects, using the activity DAO and the handler
 * of DeliveryOrderSyncCallback. Every lookup happens before any write, and the handler is
 * signalled only after both batches are written.
 */
package com.drasabex.app.activities;

import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Merges synced orders into the store by order id, like SyncOrdersThread, but without the
 * deleted-order prompt.
 */
class DeliveryOrderSyncThread extends Thread {
    final DeliveryOrderSyncCallback callback;
    final List orders;

    DeliveryOrderSyncThread(DeliveryOrderSyncCallback orderSyncCallback, List list) {
        this.callback = orderSyncCallback;
        this.orders = list;
    }

    /*
    Updates orders already stored under the same order id, saves the rest
     */
    public void run() {
        super.run();
        List orderToUpdate = new ArrayList();
        List orderToSave = new ArrayList();
        Iterator it = this.orders.iterator();
        while (it.hasNext()) {
            List query;
            Order order = (Order) it.next();
            // Every incoming order gets local status 200 before it is saved.
            order.setState(200);
            // Only the first stored row per order id is used. If the incoming list holds the same
            // new order id twice, both copies are inserted, because nothing is inserted until the
            // loop ends.
            query = this.callback.activity.orderDao.query(null, "order_id=?", new String[]{order.getOrderId() + ""}, null, null, null, null);
            if (query == null || query.size() == 0) {
                orderToSave.add(order);
            } else {
                // Copying the stored row id makes updateAll overwrite that row instead of adding a
                // new one.
                order.setId(((Order) query.get(0)).getId());
                orderToUpdate.add(order);
            }
        }
        // Existing rows are updated before new ones are inserted. Then message 0 makes the handler
        // reload.
        this.callback.activity.orderDao.updateAll(orderToUpdate);
        this.callback.activity.orderDao.insertAll(orderToSave);
        this.callback.handler.sendEmptyMessage(0);
    }
}
