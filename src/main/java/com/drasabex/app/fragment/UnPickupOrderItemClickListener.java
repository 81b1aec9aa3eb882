/*
 * Handles a tap on an un-picked order: an order with status invaild or confirm status un_confirmed
 * only shows a toast; otherwise SingleOperationActivity opens with the order_id extra.
 */
package com.drasabex.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.activities.OrderOperation.SingleOperationActivity;

class UnPickupOrderItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final UnPickupOrderFragment fragment;

	UnPickupOrderItemClickListener(UnPickupOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position n maps to displayedOrders.get(n - 1); position 0 is ignored.
		if (position >= 1) {
			this.fragment.selectedOrder = this.fragment.displayedOrders
					.get(position - 1);
			if (this.fragment.selectedOrder.getStatus().equals(
					"invaild")) {
				Toast.makeText(this.fragment.activity,
						R.string.prompt_order_deleted, Toast.LENGTH_SHORT)
						.show();
			} else if (this.fragment.selectedOrder.getConfirmStatus()
					.equals("un_confirmed")) {
				Toast.makeText(this.fragment.activity,
						R.string.prompt_order_un_confirm, Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this.fragment.activity
						.getApplicationContext(), SingleOperationActivity.class);
				intent.putExtra("order_id", this.fragment.selectedOrder.getOrderId());
				this.fragment.startActivity(intent);
				// Only states 100 and 150 are raised to 200 and saved through orderDao; e.g. state
				// 150 becomes 200, while state 300 is left alone and not written. The redraw
				// afterwards lets the adapter show the changed state.
				if (this.fragment.selectedOrder.getState() == 100
						|| this.fragment.selectedOrder.getState() == 150) {
					this.fragment.selectedOrder
							.setState(200);
					this.fragment.orderDao.update(this.fragment.selectedOrder);
				}
				this.fragment.adapter.notifyDataSetChanged();
			}

		}
	}
}
