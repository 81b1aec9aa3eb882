/*
 * Receives the upload token requested for one photo file, then uploads the file through a new
 * UploadManager using the file's absolute path as the key; PhotoUploadCompletionHandler handles
 * the result. A token failure posts message 1 carrying the error, which PlatePhotosHandler shows
 * as a toast.
 */
package com.drasabex.app.activities;

import android.os.Message;

import com.qiniu.android.storage.UploadManager;
import com.drasabex.app.api.ApiClient;

import java.io.File;

class PhotoUploadCallback implements ApiClient.ResultCallback {
	final PlatePhotosActivity activity;
	final File file;

	PhotoUploadCallback(PlatePhotosActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}
	@Override
	public void onSuccess(Object result) {
		String token = (String) result;
		UploadManager uploadManager = ApiClient.newUploadManager();
		if (file.exists()) {
			String key = file.getAbsolutePath();
			uploadManager.put(file, key, token,
					new PhotoUploadCompletionHandler(this), null);
		}
	}
	@Override
	public void onFailure(Object errMessage) {
		Message msg = activity.handler.obtainMessage();
		msg.obj = errMessage;
		msg.what = 1;
		activity.handler.sendMessage(msg);
	}

}
