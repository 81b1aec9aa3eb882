/*
 * On message 100, stores the message's String payload as the activity's pendingPhoto and shows a
 * three-item dialog for choosing the image source, handled by ImageSourceClickListener. Other
 * message codes do nothing.
 */
package com.drasabex.app.activities;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.R;

class ImageSourceHandler extends Handler {
	final PlatePhotosActivity activity;

	ImageSourceHandler(PlatePhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 100) {
			activity.pendingPhoto = (String) msg.obj;
			final CharSequence[] items = { "相机拍照", "相册选取", "关闭" };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.prompt_dl_choice_img_source);
			builder.setItems(items, new ImageSourceClickListener(this, items));
			builder.show();
		}
	}

}
