/*
 * PhotoSaveCallback passes this handler to the other-device-login dialog, and any message it
 * receives logs the user out and opens LoginActivity. The activity is reached through three links:
 * the callback, then PhotoItemHandler, then PhotoItemClickListener, then PlatePhotosActivity.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.app.ZZQSApplication;

class OtherDeviceLoginRedirectHandler extends Handler {
	final PhotoSaveCallback outer;
	OtherDeviceLoginRedirectHandler(PhotoSaveCallback callback){
		outer = callback;
	}
	@Override
	public void handleMessage(Message msg) {
		ZZQSApplication.getInstance().logout(outer.outer.outer.activity);
		outer.outer.outer.activity
				.startActivity(new Intent(outer.outer.outer.activity,
						LoginActivity.class));
	}

};
