package com.drasabex.app.activities;

import android.os.Message;

import com.drasabex.app.utils.FileDownloader;

/**
 * Counts finished downloads and sends message 5 with the builder after the last one.
 */
class PhotoCountCallback implements FileDownloader.DownloadCallback {
	final PlatePhotosActivity activity;
	final String[] urls;
	final StringBuilder builder;

	PhotoCountCallback(PlatePhotosActivity activity, String [] urls, StringBuilder builder) {
		this.activity = activity;
		this.urls = urls;
		this.builder = builder;
	}

	@Override
	public void onSuccess(Object result) {
		// uploadIndex must start at 0. With 3 urls, message 5 is sent on the third finished
		// download, failed ones included.
		activity.uploadIndex++;
		if (activity.uploadIndex == urls.length) {
			Message msg = activity.handler.obtainMessage();
			msg.what = 5;			
			msg.obj = builder;
			activity.handler.sendMessage(msg);
		}
	}

	@Override
	public void onFailure(Object errorMsg) {
		onSuccess(errorMsg);
	}
}
