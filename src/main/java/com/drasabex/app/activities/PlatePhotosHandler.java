/*
 * Main-thread handler of the plate photos screen; the decode thread, the upload and save callbacks
 * and the download counter all report to it by message code. Codes 0, 1, 3 and 5 close the
 * progress dialog if it is showing. Code 2 passes imageFile to uploadPhoto, code 4 only refreshes
 * the list, and code 6 reports a failed file save.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;

class PlatePhotosHandler extends Handler {
	final PlatePhotosActivity activity;

	PlatePhotosHandler(PlatePhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0:// image uploaded
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			activity.adapter.notifyDataSetChanged();
			activity.savePlates();
			break;
		case 1:// upload image fail
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			// Token failures carry an error object, while failed storage uploads carry none and
			// get the generic message.
			if (msg.obj != null)
				Toast.makeText(activity, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(activity,
						R.string.prompt_upload_img_failed,
						Toast.LENGTH_SHORT).show();
			break;
		case 2:// start to upload this photo
			activity.uploadPhoto(activity.imageFile);
			break;
		case 3:// take a photo unexpected error occurred
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			Toast.makeText(
					activity,
					R.string.prompt_unexpected_error_take_photo,
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			activity.adapter.notifyDataSetChanged();
			break;
			case 5:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				// msg.obj is the StringBuilder of local paths; for example, "a.jpg;b.jpg" adds two
				// entries, and remote names come from the user's plate photo string split the same
				// way.
				StringBuilder sb = (StringBuilder) msg.obj;
				String[] tmp = sb.toString().split(";");
				String[] names = activity.user.getPlatePhoto().split(";");
				for (int i = 0; i < tmp.length; i++) {
					activity.localPaths.add(tmp[i]);
				}
				for (int i = 0; i < names.length; i++) {
					activity.remoteNames.add(names[i]);
				}
				// The joined local paths are stored on the user and saved, so they persist
				// locally.
				activity.user.setLocalPlatePhoto(sb.toString());
				ZZQSApplication.getInstance().saveUser(activity.user);
				activity.adapter.notifyDataSetChanged();
				break;
			case 6:
				Toast.makeText(activity,
						activity.getString(R.string.prompt_save_file_failed), Toast.LENGTH_SHORT)
						.show();
				break;
		}
	}
}
