/*
 * Receives the server's answer to the warehouse order request for WarehouseOrderFragment. Orders
 * are merged by ExecutingOrderSyncThread through the fragment's orderDao and handler; an empty
 * answer goes straight to WarehouseOrderHandler as what 0. Only onFailure clears the loading flag
 * itself; on success WarehouseOrderHandler clears it.
 */
package com.drasabex.app.fragment;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.List;

class WarehouseOrderLoadCallback implements ApiClient.ResultCallback {

	/**
	 * Every field the callback uses comes from the fragment: adapter, orderDao, handler, activity
	 * and loading.
	 */
	final WarehouseOrderFragment fragment;

	WarehouseOrderLoadCallback(WarehouseOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Object result) {
		// Assumes the result is an ArrayList of Order.
		@SuppressWarnings("unchecked")
		List<Order> orders = (ArrayList<Order>) result;

		// A non-empty result is merged into the database on a background thread. An empty one only
		// sends message 0, which reloads and stops the refresh, and shows the no-orders toast.
		if (orders.size() > 0 && this.fragment.adapter != null) {

			// ExecutingOrderSyncThread is reused here for warehouse orders, with the same
			// constructor arguments as in the un-pickup callback.
			new ExecutingOrderSyncThread(fragment.orderDao, fragment.handler, orders).start();
		} else {
			// A null adapter also sends this branch message 0 and shows the no-warehouse-order
			// toast, even for a non-empty result.
			fragment.handler.sendEmptyMessage(0);
			Toast.makeText(
					this.fragment.activity,
					this.fragment.activity.getResources().getText(
							R.string.view_tv_no_warehouse_order),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(Object error) {
		// The pull animation is stopped and the list can be pulled again. A "disconnected" error
		// also shows a dialog whose handler sends the user to login.
		this.fragment.finishRefresh();
		this.fragment.loading = false;
		// Errors other than the exact text "disconnected" end the refresh without any message to
		// the user.
		if (error.toString().equals("disconnected")) {
			// The dialog goes to ZZQSApplication's current activity, which may not be this
			// fragment's activity.
			DialogUtils.showDialog(
					ZZQSApplication
							.getInstance().getCurrentActivity(),
					4,
					this.fragment
							.getString(R.string.prompt_dl_other_equipment_login_title),
					this.fragment
							.getString(R.string.prompt_dl_other_equipment_login_msg),
					new LoginRedirectHandler(fragment));
		}

	}
}
