/*
 * Handles any message, whatever its code, by logging the user out through ZZQSApplication with the
 * owning WarehouseOrderSyncCallback's activity, then starting LoginActivity from that activity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class OtherDeviceLoginHandler extends Handler {
	final WarehouseOrderSyncCallback outer;

	OtherDeviceLoginHandler(WarehouseOrderSyncCallback callback) {
		outer = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		ZZQSApplication.getInstance().logout(outer.activity);
		outer.activity.startActivity(new Intent(outer.activity.getApplicationContext(),
				LoginActivity.class));
	}
};
