/*
 * Links the order request to MainActivity without touching the database itself:
 * WarehouseOrderSyncThread reads both fields of this callback, merging through orderDao and
 * signalling through activity.handler. Any failure other than a first disconnect becomes a short
 * toast showing the message text.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.hibernate.HibernateDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;

/**
 * Receives the server order list, merges non-empty lists on a background thread, and turns a
 * "disconnected" error into a forced re-login dialog.
 */
class WarehouseOrderSyncCallback implements ApiClient.ResultCallback {
	final MainActivity activity;
	final HibernateDao.GenericDao orderDao;

	WarehouseOrderSyncCallback(MainActivity mainActivity, HibernateDao.GenericDao dao) {
		this.activity = mainActivity;
		this.orderDao = dao;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object result) {
		// merge the received orders with the local ones in the background
		ArrayList<Order> orders = (ArrayList<Order>) result;
		// An empty list starts no thread, so nothing is updated or signalled.
		if (orders.size() > 0) {
			new WarehouseOrderSyncThread(this, orders).start();
		}
	}

	@Override
	public void onFailure(Object errMessage) {
		// "disconnected" is the text ApiClient.getErrorMessage(102) returns. Any other message
		// takes the toast branch, and so does a repeat disconnect after the dialog has been shown
		// once.
		if (errMessage.toString().equals("disconnected") && !activity.otherDeviceDialogShown) {
			// The flag is set before the dialog opens and never cleared here, so later disconnects
			// show no second dialog.
			activity.otherDeviceDialogShown = true;
			DialogUtils
					.showDialog(
							ZZQSApplication.getInstance().getCurrentActivity(),
							4,
							activity.getString(R.string.prompt_dl_other_equipment_login_title),
							activity.getString(R.string.prompt_dl_other_equipment_login_msg),
							new OtherDeviceLoginHandler(this));
		} else {
			Toast.makeText(activity, errMessage.toString(), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
