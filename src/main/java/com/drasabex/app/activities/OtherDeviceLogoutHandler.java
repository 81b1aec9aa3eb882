/*
 * Handles any message, ignoring its code, by logging out through ZZQSApplication with the owning
 * DeliverySaveCallback's activity and then starting LoginActivity from it.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class OtherDeviceLogoutHandler extends Handler {
	final DeliverySaveCallback outer;
	OtherDeviceLogoutHandler(DeliverySaveCallback callback){
		outer = callback;
	}
	@Override
	public void handleMessage(Message msg) {
		ZZQSApplication.getInstance().logout(outer.activity);
		outer.activity.startActivity(new Intent(outer.activity.getApplicationContext(),
				LoginActivity.class));
	}

};
