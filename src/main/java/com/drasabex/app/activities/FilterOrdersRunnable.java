/*
 * Filters cachedOrders into displayOrders by the search text, which it reads when it runs, and
 * then notifies the adapter.
 */
package com.drasabex.app.activities;

import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.List;

class FilterOrdersRunnable implements Runnable {
    final DeliveryOrderActivity activity;

    FilterOrdersRunnable(DeliveryOrderActivity orderActivity) {
        this.activity = orderActivity;
    }

    @Override
    public void run() {
        String searchText = this.activity.searchEdit.getText().toString();
        List<Order> filteredOrders = new ArrayList<>();
        for (Order order : this.activity.cachedOrders) {
            String searchableText = order.getSerialNo() + "," + order.getWaybillNumber() + "," + order.getReferenceNumber() + "," + order.getSenderName() + "," + order.getReceiverAddress() + ","
                    + order.getReceiverPhone() + "," + order.getReceiverName();
            // Matching is a case-sensitive substring test on seven fields joined with commas.
            // Empty text keeps every order, a null field reads as "null", and text that spans a
            // comma can match across two fields.
            if (searchableText.contains(searchText)) {
                filteredOrders.add(order);
            }
        }
        this.activity.displayOrders.clear();
        this.activity.displayOrders.addAll(filteredOrders);
        this.activity.orderAdapter.notifyDataSetChanged();
    }
}
