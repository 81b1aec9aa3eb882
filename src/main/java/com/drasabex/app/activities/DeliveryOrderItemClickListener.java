/*
 * Opens OrderDetailsActivity for a tapped order, passing it as the "order" extra and keeping it in
 * selectedOrder.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class DeliveryOrderItemClickListener implements AdapterView.OnItemClickListener {
    final DeliveryOrderActivity activity;

    DeliveryOrderItemClickListener(DeliveryOrderActivity orderActivity) {
        this.activity = orderActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is ignored and the rest are shifted by one into the shown (possibly searched)
        // displayOrders, so position 3 opens displayOrders[2].
        if (position >= 1) {
            Intent intent = new Intent(this.activity.getApplicationContext(), OrderDetailsActivity.class);
            this.activity.selectedOrder = this.activity.displayOrders.get(position - 1);
            // An order in state 100 or 150 is moved to 200 and saved before it opens. Orders in
            // any other state open unchanged.
            if (this.activity.selectedOrder.getState() == 100 || this.activity.selectedOrder.getState() == 150) {
                this.activity.selectedOrder.setState(200);
                this.activity.orderDao.update(this.activity.selectedOrder);
            }
            // putExtra with an object only compiles if Order is Serializable or Parcelable.
            intent.putExtra("order", this.activity.selectedOrder);
            this.activity.startActivity(intent);
        }
    }
}
