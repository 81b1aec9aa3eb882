/*
 * Background thread that turns the image chosen for a plate photo into a compressed bitmap and
 * writes it to the activity's imageFile. It relies on imageFile and bitmap fields set on the
 * activity, with imageFile prepared beforehand by ImageSourceClickListener. It reports to the
 * activity handler only through message codes: 2 when the file is saved, which starts the upload;
 * 3 when the source cannot be read; and 6 when saving fails.
 */
package com.drasabex.app.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.drasabex.app.utils.FileDownloader;

import java.io.FileNotFoundException;
import java.io.IOException;

class PhotoDecodeThread extends Thread {
	final PlatePhotosActivity activity;
	final int type;
	final Intent intent;

	PhotoDecodeThread(PlatePhotosActivity activity, int type, Intent intent) {
		this.activity = activity;
		this.type = type;
		this.intent = intent;
	}

	@Override
	public void run() {
		super.run();
		
		// 200: photo taken with the camera, 100: photo picked from the gallery
		if (type == 200) {
			if (activity.imageFile != null && activity.imageFile.exists()) {
				activity.bitmap = BitmapFactory
						.decodeFile(activity.imageFile
								.getAbsolutePath());
				// The rotation angle is read from the file on disk before the bitmap is written
				// back over it.
				int degree = FileDownloader
						.readPictureDegree(activity.imageFile
								.getAbsolutePath());
				// rotate Bitmap
				activity.bitmap = FileDownloader.rotateBitmap(degree,
						activity.bitmap);
				// The camera image is compressed with the same arguments as a gallery pick, so
				// both sources are saved the same way.
				activity.bitmap = FileDownloader.compressBitmap(
						activity.bitmap, 100, 256,
						256);
			} else {
				activity.handler.sendEmptyMessage(3);
				return;
			}
		} else if (type == 100) {
			ContentResolver resolver = activity
					.getContentResolver();
			Uri originalUri = intent.getData();
			try {
				Bitmap photo = MediaStore.Images.Media.getBitmap(
						resolver, originalUri);
				if (photo != null) {
					activity.bitmap = FileDownloader.compressBitmap(
							photo, 100, 256, 256);
					photo.recycle();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Read failures end the thread with message 3, like a missing camera file.
				activity.handler.sendEmptyMessage(3);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				activity.handler.sendEmptyMessage(3);
				return;
			}

		}
		// Both branches end here, writing the current activity bitmap over imageFile.
		if (FileDownloader.saveBitmap(activity.bitmap,
				activity.imageFile.getAbsolutePath(), 100)) {
			activity.handler.sendEmptyMessage(2);
		} else {
			// A failed save deletes the file, so no partial image is left behind for upload.
			if (activity.imageFile != null && activity.imageFile.exists()) {
				activity.imageFile.delete();
			}
			activity.handler.sendEmptyMessage(6);
		}
	}

}
