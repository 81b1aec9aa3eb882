/*
 * On a successful upload, appends the file's path to both localPaths and remoteNames and the
 * activity's pendingPhoto to plateNumbers, one entry each so the lists stay aligned, then posts
 * message 0. On failure, it posts message 1 with no payload and logs the response info.
 */
package com.drasabex.app.activities;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class PhotoUploadCompletionHandler implements UpCompletionHandler {
	final PhotoUploadCallback outer;

	PhotoUploadCompletionHandler(PhotoUploadCallback callback) {
		outer = callback;
	}

	@Override
	public void complete(String key, ResponseInfo info, JSONObject response) {
		if (info.isOK()) {
			outer.activity.localPaths.add(outer.file
					.getAbsolutePath());
			outer.activity.remoteNames.add(outer.file
					.getAbsolutePath());

			outer.activity.plateNumbers
					.add(outer.activity.pendingPhoto);

			outer.activity.handler.sendEmptyMessage(0);
		} else {
			outer.activity.handler.sendEmptyMessage(1);
			Log.d("qiniuUpload", info.toString());
		}
	}

}
