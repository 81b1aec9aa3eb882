/*
 * Orders OrderEvent objects by event key, ignoring case; for example, "a1" sorts before "B2". If
 * either key is null, the pair compares as equal, so in a stable sort such events keep their
 * relative order.
 */
package com.drasabex.app.activities;

import com.drasabex.app.entity.OrderEvent;

import java.util.Comparator;

class OrderEventComparator implements Comparator<OrderEvent> {
	final OrderTimeAxisActivity activity;

	OrderEventComparator(OrderTimeAxisActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(OrderEvent first, OrderEvent second) {
		return compareByKey(first, second);
	}

	public int compareByKey(OrderEvent event1, OrderEvent event2) {
		return (event1.getEventKey() != null && event2.getEventKey() != null) ? event1
				.getEventKey().compareToIgnoreCase(event2.getEventKey()) : 0;
	}

}
