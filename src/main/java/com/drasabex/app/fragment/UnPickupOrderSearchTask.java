/*
 * Runs on the fragment's handler after a search edit, replacing displayedOrders with the orders
 * from allOrders whose fields contain the search text, ignoring case.
 */
package com.drasabex.app.fragment;

import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.List;

class UnPickupOrderSearchTask implements Runnable {

	final UnPickupOrderFragment fragment;

	UnPickupOrderSearchTask(UnPickupOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		String queryStr = this.fragment.searchEdit.getText().toString()
				.toLowerCase();
		List<Order> filterOrders = new ArrayList<Order>();
		for (int i = 0; i < this.fragment.allOrders.size(); i++) {
			Order order = this.fragment.allOrders.get(i);
			// Thirteen fields, including the remark, are joined with commas and lowercased;
			// indexOf is -1 only when the query is absent, so the query xyz matches an order with
			// goods name AXYZB, and an empty query matches all.
			if ((order.getReceiverName()
					+ ","
					+ order.getSenderPhone()
					+ ","
					+ order.getSenderAddress()
					+ ","
					+ order.getSerialNo()
					+ ","
					+ order.getReceiverAddress()
					+ ","
					+ order.getReceiverPhone()
					+ ","
					+ order.getReferenceNumber()
					+ ","
					+ order.getGoodsName()
					+ ","
					+ order.getRemark()
					+ ","
					+ order.getWaybillNumber()
					+ ","
					+ order.getSenderName()
					+ ","
					+ order.getDestination() + "," + order.getQueryCode())
					.toLowerCase().indexOf(queryStr) != -1) {
				filterOrders.add(order);
			}

		}
		this.fragment.displayedOrders.clear();
		this.fragment.displayedOrders.addAll(filterOrders);
		this.fragment.adapter.notifyDataSetChanged();
	}
}
