/*
 * Opens SingleOperationActivity for the tapped warehouse order. The order is looked up in
 * displayedOrders, so while a search filter is active the position refers to the filtered list,
 * not to allOrders.
 */
package com.drasabex.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.drasabex.app.activities.OrderOperation.SingleOperationActivity;

class WarehouseOrderItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final WarehouseOrderFragment fragment;

	WarehouseOrderItemClickListener(WarehouseOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are offset by one row before the data. Position 0 is ignored and position
		// n opens displayedOrders[n-1].
		if (position >= 1) {
			// The intent is built with the application context, not the activity.
			Intent intent = new Intent(fragment.activity.getApplicationContext(),
					SingleOperationActivity.class);
			// Example: position 3 opens displayedOrders.get(2), the third order shown.
			// selectedOrder is kept on the fragment, so it is still available there after the new
			// screen starts.
			fragment.selectedOrder = fragment.displayedOrders.get(position - 1);
			// The next screen gets only the order id and looks the order up from it.
			intent.putExtra("order_id", fragment.selectedOrder.getOrderId());
			fragment.startActivity(intent);
		}
	}
}
