/*
 * Callback for an upload-token request made through the thread's fetchTokenAndUpload. It keeps the
 * event file, the file on disk and the scope it was made with. On success it passes the token
 * string to uploadToQiniu. On failure it logs an error row, waits five seconds and asks again with
 * the same scope.
 */
package com.drasabex.app.service;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.LogEntity;

import java.io.File;

/**
 * Used for the null-scope branch, so scope stays null on every retry. On success it uploads with
 * the returned token.
 */
class UnscopedUploadTokenCallback implements ApiClient.Callback {
    final FileUploadThread thread;
    final EventFile eventFile;
    final File file;
    /**
     * Passed back unchanged to fetchTokenAndUpload on each retry.
     */
    final String scope;

    UnscopedUploadTokenCallback(FileUploadThread fileUploadThread, EventFile eventFile, File file, String scope) {
        this.thread = fileUploadThread;
        this.eventFile = eventFile;
        this.file = file;
        this.scope = scope;
    }

    @Override
    public void onSuccess(Object obj) {
        // The result is cast to String, so the token request must deliver the token as a String.
        this.thread.uploadToQiniu(this.eventFile, (String) obj, this.file);
    }

    @Override
    public void onFailure(Object obj) {
        // The sleep blocks whichever thread runs this callback. There is no attempt limit, and an
        // interrupt ends the retries.
        try {
            LogEntity logEntity = new LogEntity();
            logEntity.setType("错误事件");
            logEntity.setContent("获取音频文件的七牛token失败了，等待5秒后继续获取\n" + obj.toString());
            logEntity.setTime(System.currentTimeMillis());
            // Logged before waiting, so each failed attempt leaves its own row in the log table.
            this.thread.logDao.insert(logEntity);
            // Retry after 5 seconds
            Thread.sleep(5000);
            this.thread.fetchTokenAndUpload(this.scope, this.eventFile, this.file);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
