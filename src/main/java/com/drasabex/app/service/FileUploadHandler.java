/*
 * Drives the event-file upload loop on the upload thread's looper. A what-1 message loads the
 * waiting rows oldest first by _id, stores the list on the thread, and starts at most one upload
 * through fetchTokenAndUpload. The loop moves on only when message 1 arrives again.
 */
package com.drasabex.app.service;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.entity.EventFile;

import java.io.File;
import java.util.List;

/**
 * Runs on the upload thread. what 1 uploads the next event file that waits for upload
 * (upload_status 99); a voice note asks for an "audio" token, a photo for the default one. Files
 * gone from the device are marked done. With nothing waiting it looks again in ten seconds.
 */
class FileUploadHandler extends Handler {
    final FileUploadThread thread;

    FileUploadHandler(FileUploadThread thread) {
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        List<EventFile> files = thread.eventFileDao.query(null, "upload_status=?", new String[]{"99"}, null, null, "_id", null);
        thread.eventFiles = files;
        for (EventFile eventFile : files) {
            File file = new File(eventFile.getPath());
            if (!file.exists()) {
                // A missing file can never be uploaded, so it is marked done (100) rather than
                // blocking the oldest-first queue on every pass.
                eventFile.setUploadStatus(100);
                thread.eventFileDao.update(eventFile);
                continue;
            }
            if (eventFile.getFileKey() == null) {
                // Rows without a key take the file's absolute path as their key.
                eventFile.setFileKey(file.getAbsolutePath());
            }
            thread.fetchTokenAndUpload(eventFile.getMold() == 3 ? "audio" : null, eventFile, file);
            // Returns after the first file that exists; the rest wait for a later message 1.
            return;
        }
        // Also reached when every waiting file was missing and has just been marked done.
        sendEmptyMessageDelayed(1, 10000);
    }
}
