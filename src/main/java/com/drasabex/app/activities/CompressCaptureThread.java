/*
 * Only picks the path: imageFile, the camera's target file, read when the thread is constructed.
 */
package com.drasabex.app.activities;

/**
 * Compresses and adds the photo the camera has just taken into the photo screen's file.
 */
class CompressCaptureThread extends CompressThread {
    CompressCaptureThread(ShootPhotosActivity activity) {
        super(activity, activity.imageFile.getAbsolutePath());
    }
}
