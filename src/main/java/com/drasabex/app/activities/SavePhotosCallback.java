/*
 * Handles the server reply to saving the plate photos; both outcomes dismiss the progress dialog
 * when one exists. Success stores the user through ZZQSApplication and shows a toast. The error
 * text "disconnected" opens the other-device-login dialog, whose reply SavePhotosLoginHandler
 * turns into a logout and a new login. Other errors are shown as a toast.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.widgets.DialogUtils;

class SavePhotosCallback implements ApiClient.ResultCallback {
	final PlatePhotosActivity activity;
	SavePhotosCallback(PlatePhotosActivity activity){
		this.activity = activity;
	}
	@Override
	public void onSuccess(Object result) {
		if (activity.progressDialog != null)
			activity.progressDialog.dismiss();
		ZZQSApplication.getInstance().saveUser(activity.user);
		Toast.makeText(activity,
				R.string.prompt_save_success, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onFailure(Object error) {
		if (activity.progressDialog != null)
			activity.progressDialog.dismiss();
		if (error.toString().equals("disconnected")) {
			DialogUtils.showDialog(ZZQSApplication.getInstance()
					.getCurrentActivity(),
					4,
					activity
							.getString(R.string.prompt_dl_other_equipment_login_title),
					activity
							.getString(R.string.prompt_dl_other_equipment_login_msg),

					new SavePhotosLoginHandler(this));
		} else {
			Toast.makeText(activity, error.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

}
