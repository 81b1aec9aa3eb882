/*
 * The filter step that WarehouseOrderSearchWatcher posts on the fragment's handler. It scans
 * allOrders in order, keeps the orders whose joined fields contain the search text, and swaps the
 * result into displayedOrders.
 */
package com.drasabex.app.fragment;

import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.List;

class WarehouseOrderSearchTask implements Runnable {

	final WarehouseOrderFragment fragment;

	WarehouseOrderSearchTask(WarehouseOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Case-insensitive substring match against twelve fields joined with commas. A null field
		// joins as "null", so the query "null" matches it. A query containing a comma can match
		// across two neighbouring fields.
		String queryStr = fragment.searchEdit.getText().toString().toLowerCase();
		// The matches are gathered in a new list first, so displayedOrders is changed only once,
		// at the end.
		List<Order> filterOrders = new ArrayList<Order>();
		for (int i = 0; i < fragment.allOrders.size(); i++) {
			Order order = this.fragment.allOrders.get(i);
			// Example: the query "ab" and waybill number "XAB1" become "ab" and "xab1" after
			// toLowerCase, and "xab1" contains "ab", so the order is kept. An empty query would
			// match every order. toLowerCase uses the default locale.
			if ((order.getReceiverName() + "," + order.getSenderPhone() + "," + order.getSenderAddress() + ","
					+ order.getWaybillNumber() + "," + order.getQueryCode() + "," + order.getDestination() + ","
					+ order.getSenderName() + "," + order.getGoodsName() + ","
					+ order.getSerialNo() + "," + order.getReferenceNumber() + "," + order.getReceiverPhone() + ","
					+ order.getReceiverAddress()).toLowerCase()
					.contains(queryStr)) {
				// Matches keep their order from allOrders, and an order is added at most once.
				filterOrders.add(order);
			}

		}
		// Posted to the handler, so it runs on the UI thread where the adapter may be notified.
		fragment.displayedOrders.clear();
		fragment.displayedOrders.addAll(filterOrders);
		fragment.adapter.notifyDataSetChanged();
	}
}
