/*
 * Runs on the thread of the fragment's handler. WarehouseOrderLoadCallback sends what 0 here when
 * a load returns nothing. The list is reloaded before loading is cleared and finishRefresh is
 * called.
 */
package com.drasabex.app.fragment;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.widgets.DialogUtils;

/**
 * Handles the result of a refresh on the thread that created the fragment. It reloads the list,
 * clears the loading flag and stops the pull animation.
 */
class WarehouseOrderHandler extends Handler {

	final WarehouseOrderFragment fragment;

	WarehouseOrderHandler(WarehouseOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A message with what 1 carries the deleted order id in obj and shows a dialog first. Any
		// other value only reloads.
		if (msg.what == 1) {
			// With what 1, msg.obj must not be null, because toString is called on it to build the
			// message text.
			DialogUtils.showDialog(fragment.activity,
					4, "提示", "运单"
							+ msg.obj.toString() + "已被删除", null);
		}
		fragment.loadOrders();
		fragment.loading = false;
		fragment.finishRefresh();
	}

}
