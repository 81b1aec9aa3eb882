/*
 * Merges a server order list into the local order table on a background thread, then tells the
 * page's handler which message to act on. Each incoming order is looked up by order_id: found rows
 * go into the update batch carrying the stored row's id, new ones into the insert batch unless
 * their status is invaild. Message 1 carries the id of an order that turned invaild; otherwise
 * message 0 is sent.
 */
package com.drasabex.app.fragment;

import android.os.Handler;

import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

class ExecutingOrderSyncThread extends Thread {

	final List orders;
	final GenericDao<Order> orderDao;
	final Handler handler;

	/**
	 * Serves the three order pages: orderDao and handler are the page fragment's own.
	 */
	ExecutingOrderSyncThread(GenericDao<Order> orderDao, Handler handler, List orders) {
		this.orderDao = orderDao;
		this.handler = handler;
		this.orders = orders;
	}

	public void run() {
		super.run();
		ArrayList<Order> waitingUpdateOrders = new ArrayList<Order>();
		ArrayList<Order> waitingInsertOrders = new ArrayList<Order>();
		boolean delete = false;
		String deletedOrderId = null;
		for (Object item : orders) {
			Order order = (Order) item;
			order.setState(200);
			List<Order> storedOrders = this.orderDao.query(null,
					"order_id=?", new String[] { "" + order.getOrderId() }, null,
					null, null, null);

			if (storedOrders != null && storedOrders.size() != 0) {
				// keep the locally stored values for these fields
				if (!StringUtils.isEmpty(storedOrders.get(0).getTransferId())
						&& StringUtils.isEmpty(storedOrders.get(0)
								.getTransferStatus())) {
					order.setLocalProgress(storedOrders.get(0).getLocalProgress());
					order.setState(storedOrders.get(0).getState());
					order.setLocalNote(storedOrders.get(0).getLocalNote());
				}
				order.setId(storedOrders.get(0).getId());
				order.setState(200);
				waitingUpdateOrders.add(order);
				// Only a change from another status to invaild counts; if several orders change in
				// one batch, later ones overwrite deletedOrderId, so the message names the last,
				// e.g. ids 7 then 9 give 9.
				if (!storedOrders.get(0).getStatus()
						.equals("invaild")
						&& order.getStatus().equals(
								"invaild")) {
					delete = true;
					deletedOrderId = "" + order.getOrderId();

				}
			} else {
				if (!order.getStatus().equals("invaild")) {
					waitingInsertOrders.add(order);
				}
			}
		}
		// Both batches are written before the message is sent, so the handler's reload reads the
		// new rows.
		this.orderDao.updateAll(waitingUpdateOrders);
		this.orderDao.insertAll(waitingInsertOrders);
		if (delete) {
			this.handler.sendMessage(this.handler
					.obtainMessage(1, deletedOrderId));
		} else {
			this.handler.sendEmptyMessage(0);
		}
	}
}
