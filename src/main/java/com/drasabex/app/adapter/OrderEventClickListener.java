/*
 * Opens the single entrance and midway event screen for one order when its row control is clicked,
 * after hiding that control in the row and moving the order's state from 100 or 150 to 200.
 */
package com.drasabex.app.adapter;

import android.content.Intent;
import android.view.View;

import com.drasabex.app.activities.UploadEvent.SingleEntranceAndMidwayEventActivity;
import com.drasabex.app.entity.Order;

class OrderEventClickListener
        implements android.view.View.OnClickListener {

    final GroupedOrderAdapter adapter;

    final Order order;

    final GroupedOrderAdapter.OrderViewHolder holder;

    OrderEventClickListener(GroupedOrderAdapter adapter, Order order, GroupedOrderAdapter.OrderViewHolder holder) {
        this.adapter = adapter;
        this.order = order;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Only states 100 and 150 change to 200; any other state stays as it is.
        if (order.getState() == 100 || order.getState() == 150) {
            order.setState(200);
        }
        holder.uploadEventLayout.setVisibility(View.GONE);
        Intent intent = new Intent(adapter.context, SingleEntranceAndMidwayEventActivity.class);
        intent.putExtra("order_id", order.getOrderId());
        // The mold extra is set only for the two unsigned statuses, and any other status starts
        // the screen without it; getStatus must not be null here.
        if (order.getStatus().equals("unPickupSigned")) {
            intent.putExtra("mold", "pickupSign");
        } else if (order.getStatus().equals("unDeliverySigned")) {
            intent.putExtra("mold", "deliverySign");
        }
        adapter.context.startActivity(intent);
    }
}
