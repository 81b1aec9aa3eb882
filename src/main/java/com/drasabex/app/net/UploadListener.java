/*
 * The callback interface that UploadManager.upload drives. onLocalDone comes first, with the
 * current time in milliseconds, once the files are recorded. Then one of onOnlineUpdateSucceed,
 * onFinish(true) or onFinish(false) follows, depending on the server's answer.
 */
package com.drasabex.app.net;

/**
 * Told how a batch event sent through UploadManager goes.
 */
public interface UploadListener {
    void onProgressUpdate(String index, int percentage, String text);

    void onLocalDone(long time);

    void onOnlineUpdateSucceed();

    /**
     * The event was not taken; cancelled when its orders have been cancelled on the server.
     */
    void onFinish(boolean cancelled);
}
