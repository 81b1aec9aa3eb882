/*
 * Handles taps on the batch operation list by opening the details screen for the tapped order,
 * which is passed in the intent under the key "order".
 */
package com.drasabex.app.activities.OrderOperation;

import android.content.Intent;
import android.view.View;

import com.drasabex.app.activities.OrderDetailsActivity;
import com.drasabex.app.entity.Order;

/**
 * 打开订单
 */
class OrderItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    private final BatchOperationActivity activity;

    OrderItemClickListener(BatchOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as an index into the activity's orders list.
        Order order = activity.orders.get(position);
        Intent intent = new Intent(activity, OrderDetailsActivity.class);
        intent.putExtra("order", order);
        activity.startActivity(intent);
    }
}
