/*
 * Opens an order's details from a tapped list row by passing that Order as the "order" extra.
 */
package com.drasabex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.drasabex.app.entity.Order;

import java.util.List;

/**
 * 打开订单：a row of a batch's order list opens that order's details.
 */
class OrderItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final List<Order> orders;

    OrderItemClickListener(OrdersActivity activity) {
        this.activity = activity;
        // Keeps the activity's list object itself, so later clears and adds on it are seen here; a
        // row's position must match that list's order.
        this.orders = activity.orders;
    }

    OrderItemClickListener(OrdersOperationActivity activity) {
        this.activity = activity;
        this.orders = activity.orders;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.startActivity(new Intent(activity, OrderDetailsActivity.class).putExtra("order", orders.get(position)));
    }
}
