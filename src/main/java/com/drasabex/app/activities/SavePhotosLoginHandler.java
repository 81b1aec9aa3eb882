/*
 * Handles any message from the other-device-login dialog by logging the user out through
 * ZZQSApplication and starting LoginActivity from the owning SavePhotosCallback's
 * PlatePhotosActivity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class SavePhotosLoginHandler extends Handler {
	final SavePhotosCallback outer;
	SavePhotosLoginHandler(SavePhotosCallback callback){
		outer = callback;
	}
	@Override
	public void handleMessage(Message msg) {
		ZZQSApplication.getInstance().logout(outer.activity);
		outer.activity.startActivity(new Intent(outer.activity,
				LoginActivity.class));
	}

};
