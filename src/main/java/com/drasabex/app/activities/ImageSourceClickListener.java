/*
 * Acts on the choice made in the image-source dialog built by ImageSourceHandler. Each of the
 * first two items creates an empty jpg in AppConfig.imageDir, named from the user id and the
 * current time, and stores its name and File on the activity. The first item then starts a camera
 * capture with request code 200, and the second starts an image picker with request code 100. Any
 * other item closes the dialog. PhotoDecodeThread later reads and overwrites the stored imageFile.
 */
package com.drasabex.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.drasabex.app.app.AppConfig;

import java.io.File;
import java.io.IOException;

class ImageSourceClickListener implements DialogInterface.OnClickListener {
	final CharSequence[] items;
	final ImageSourceHandler outer;

	ImageSourceClickListener(ImageSourceHandler handler,
			CharSequence[] items) {
		this.outer = handler;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		// Items are matched by their text, so these labels must stay identical to the ones in
		// ImageSourceHandler's array.
		if (items[position].equals("相机拍照")) {
			outer.activity.imageFilePath = outer.activity.user.getId()
					+ "plate_id_photo"
					+ System.currentTimeMillis() + ".jpg";
			outer.activity.imageFile = new File(AppConfig.imageDir + "/"
					+ outer.activity.imageFilePath);
			// If the file cannot be created, the method returns without starting any activity.
			if (!outer.activity.imageFile.exists()) {
				try {
					outer.activity.imageFile.createNewFile();

				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

			}
			Intent cameraInvoke = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image into imageFile instead of
			// returning a thumbnail.
			cameraInvoke.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(outer.activity.imageFile));
			outer.activity.startActivityForResult(
					cameraInvoke, 200);
		} else if (items[position].equals("相册选取")) {
			outer.activity.imageFilePath = outer.activity.user.getId()
					+ "plate_id_photo"
					+ System.currentTimeMillis() + ".jpg";
			outer.activity.imageFile = new File(AppConfig.imageDir + "/"
					+ outer.activity.imageFilePath);
			// The gallery branch also prepares imageFile, because the decoded pick is saved into
			// it afterwards.
			if (!outer.activity.imageFile.exists()) {
				try {
					outer.activity.imageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			outer.activity.startActivityForResult(
					intent, 100);
		} else {
			dialog.dismiss();
		}
	}
}
