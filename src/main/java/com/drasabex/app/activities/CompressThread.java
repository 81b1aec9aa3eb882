/*
 * The shared worker for the photo screen and the base of CompressCaptureThread, which only chooses
 * the path. Each thread handles one file.
 */
package com.drasabex.app.activities;

import com.drasabex.app.entity.EventFile;
import com.drasabex.app.utils.FileDownloader;

/**
 * Compresses a photo of the photo screen in place (upright, at most 600 x 800) and adds it to the
 * screen's files: mold 1 for goods, 2 for bills, waiting for upload. Message 998 shows it.
 */
class CompressThread extends Thread {
    final ShootPhotosActivity activity;
    final String path;

    CompressThread(ShootPhotosActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        if (FileDownloader.saveBitmap(FileDownloader.rotateBitmap(FileDownloader.readPictureDegree(path),
                FileDownloader.decodeSampledBitmap(path, 50, 600, 800)), path, 50)) {
            EventFile file = new EventFile();
            // The file takes the current event's order id and event id, so it is tied to that
            // event before upload.
            file.setOrderId(activity.currentEvent.getOrderId());
            file.setEventId(activity.currentEvent.getId());
            file.setMold(activity.photoType == ShootPhotosActivity.TYPE_GOODS ? 1 : 2);
            file.setUploadStatus(99);
            file.setPath(path);
            activity.eventFiles.add(file);
        }
        // Sent even when saving fails, so the screen always gets its progress message. The list
        // itself changes here, on this thread.
        activity.handler.sendEmptyMessage(ShootPhotosActivity.MSG_PROGRESS);
    }
}
