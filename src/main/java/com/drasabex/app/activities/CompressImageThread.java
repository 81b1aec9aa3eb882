/*
 * The background step of UploadEventActivity's camera flow. The image is reworked on this thread,
 * and the activity's list, adapter and grid are touched only on the UI thread.
 */
package com.drasabex.app.activities;

import android.view.View;

import com.drasabex.app.entity.EventFile;
import com.drasabex.app.utils.FileDownloader;

/**
 * Compresses the photo just taken on the event screen in place (upright, at most 600 x 800) and
 * adds it to the event's photos (mold 4, waiting for upload).
 */
class CompressImageThread extends Thread {
    final UploadEventActivity activity;

    CompressImageThread(UploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The file is overwritten at the same path, so that path stays valid for the EventFile.
        String path = activity.imageFile.getAbsolutePath();
        final boolean saved = FileDownloader.saveBitmap(FileDownloader.rotateBitmap(FileDownloader.readPictureDegree(path),
                FileDownloader.decodeSampledBitmap(path, 50, 600, 800)), path, 50);
        final EventFile file = new EventFile();
        // Unlike the photo screen's files, this one gets no event id here.
        file.setOrderId(activity.order.getOrderId());
        file.setMold(4);
        file.setUploadStatus(99);
        file.setPath(path);
        // The EventFile is built whether or not saving worked, but it is added only if saving
        // worked. The progress dialog closes in both cases.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    activity.eventFiles.add(file);
                    activity.photoAdapter.notifyDataSetChanged();
                    activity.photosGrid.setVisibility(View.VISIBLE);
                }
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
        });
    }
}
