/*
 * Splits the received orders into those already stored and those unknown, matching each by its
 * order id. Stored orders take the local id and state and are updated together; unknown ones are
 * inserted together after the loop. The thread reaches orderDao and activity only through the
 * callback that started it, which starts one thread per non-empty list.
 */
package com.drasabex.app.activities;

import com.drasabex.app.entity.OrderHolder;
import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Merges the server orders into the local database off the UI thread, one query per order.
 */
class WarehouseOrderSyncThread extends Thread {
	final WarehouseOrderSyncCallback callback;
	final List orders;

	WarehouseOrderSyncThread(WarehouseOrderSyncCallback syncCallback, List orderList) {
		this.callback = syncCallback;
		this.orders = orderList;
	}

	@Override
	public void run() {
		// This thread was created without a Runnable, so Thread.run has no target and the super
		// call does nothing.
		super.run();
		List<Order> newOrders = new ArrayList<Order>();
		List<Order> updatedOrders = new ArrayList<Order>();
		boolean hasNewOrders = false;

		for (Object item : orders) {
			Order order = (Order) item;
            // Matches on order_id as a string.
            List list = callback.orderDao.query(null, "order_id=?", new String[]{"" + order.getOrderId() }, null, null, null, null);
            if (list != null && list.size() != 0) {
                Order o = (Order) list.get(0);
                // Keeps the locally stored state; all other fields come from the server copy.
                order.setId(o.getId());
                order.setState(o.getState());
                updatedOrders.add(order);
                // the order has just become invalid
                if (!((Order) list.get(0)).getStatus().equals("invaild") && order.getStatus().equals("invaild"))
                    EventBus.getDefault().post(new OrderHolder(order, 908));
            } else {
                newOrders.add(order);
                hasNewOrders = true;
            }
		}
        // Inserts run before updates, and both batch calls run on every pass, even when their list
        // is empty.
        callback.orderDao.insertAll(newOrders);
		callback.orderDao.updateAll(updatedOrders);
		// Message 101 goes to the activity only when at least one order had no local row.
		if (hasNewOrders) {
			callback.activity.handler.sendEmptyMessage(101);
		}
	}
}
