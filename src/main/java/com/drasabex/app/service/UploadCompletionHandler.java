package com.drasabex.app.service;

import android.os.Message;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.LogEntity;

import org.json.JSONObject;

/**
 * Handles the result of one put. Success advances the upload thread at once; after a failure it
 * goes on in 5 seconds.
 */
class UploadCompletionHandler implements UpCompletionHandler {
    final FileUploadThread thread;
    final EventFile eventFile;

    UploadCompletionHandler(FileUploadThread fileUploadThread, EventFile eventFile) {
        this.thread = fileUploadThread;
        this.eventFile = eventFile;
    }

    @Override
    public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
        // On success the file is marked 100 and what=1 is sent, the same message run() starts
        // with. The return keeps the failure path from running.
        if (responseInfo.isOK()) {
            LogEntity logEntity = new LogEntity();
            logEntity.setType("流程事件");
            logEntity.setContent("向七牛传输文件成功");
            logEntity.setTime(System.currentTimeMillis());
            this.thread.logDao.insert(logEntity);
            this.eventFile.setUploadStatus(100);
            this.thread.eventFileDao.update(this.eventFile);
            Message message = this.thread.handler.obtainMessage();
            message.what = 1;
            message.sendToTarget();
            return;
        }
        // A failed put is logged, and the upload thread picks the waiting files again in 5
        // seconds: the same file comes first, with a fresh token, unless it has gone missing.
        // Retries have no limit. This runs on the main thread, so it does not wait itself.
        Log.e("upload failed", responseInfo.toString());
        LogEntity errorLog = new LogEntity();
        errorLog.setType("错误事件");
        errorLog.setContent("向七牛传输文件失败:\n" + responseInfo.toString() + "\n" + this.eventFile.toString());
        errorLog.setTime(System.currentTimeMillis());
        this.thread.logDao.insert(errorLog);
        this.thread.handler.sendEmptyMessageDelayed(1, 5000);
    }
}
