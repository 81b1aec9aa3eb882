/*
 * Handles the server reply to the plate-order update sent by PhotoItemHandler. On success, it
 * stores the user locally, shows a toast and posts message 4 so that PlatePhotosHandler refreshes
 * the list. On failure, the error text "disconnected" opens a dialog about a login from another
 * device, answered by OtherDeviceLoginRedirectHandler. Any other error is shown as a toast.
 */
package com.drasabex.app.activities;

import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.widgets.DialogUtils;

class PhotoSaveCallback implements ApiClient.ResultCallback{
	final PhotoItemHandler outer;
	PhotoSaveCallback(PhotoItemHandler handler){
		this.outer = handler;
	}
	@Override
	public void onSuccess(Object result) {
		ZZQSApplication.getInstance().saveUser(outer.outer.activity.user);
		Toast.makeText(
				outer.outer.activity,
				R.string.prompt_set_up_success,
				Toast.LENGTH_SHORT).show();
		Message msg = outer.outer.activity.handler.obtainMessage();
		msg.what = 4;
		outer.outer.activity.handler.sendMessage(msg);		
	}
	@Override
	public void onFailure(Object error) {

			if (error.toString().equals("disconnected")) {
				DialogUtils
						.showDialog(
								ZZQSApplication.getInstance()
										.getCurrentActivity(),
								4,
								outer.outer.activity
										.getString(R.string.prompt_dl_other_equipment_login_title),
								outer.outer.activity
										.getString(R.string.prompt_dl_other_equipment_login_msg),
								new OtherDeviceLoginRedirectHandler(this));
			} else {
				Toast.makeText(outer.outer.activity, error.toString(),
						Toast.LENGTH_SHORT).show();
			}
		
	}

}
