package com.drasabex.app.service;

import android.os.Message;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.LogEntity;

import java.io.File;

import org.json.JSONObject;

/**
 * Handles the result of one put. Success advances the upload thread; failure repeats the same put
 * while the file is still there.
 */
class UploadCompletionHandler implements UpCompletionHandler {
    final FileUploadThread thread;
    final EventFile eventFile;
    final String token;
    final File file;

    UploadCompletionHandler(FileUploadThread fileUploadThread, EventFile eventFile, String token, File file) {
        this.thread = fileUploadThread;
        this.eventFile = eventFile;
        this.token = token;
        this.file = file;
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
        // A failed put is logged. A file deleted since the upload thread picked it goes back to
        // the thread, which drops missing files; any other is retried after 5 seconds with the
        // same token and key. Retries have no limit, and an interrupt stops them.
        Log.e("upload failed", responseInfo.toString());
        try {
            LogEntity errorLog = new LogEntity();
            errorLog.setType("错误事件");
            errorLog.setContent("向七牛传输文件失败:\n" + responseInfo.toString() + "\n" + this.eventFile.toString());
            errorLog.setTime(System.currentTimeMillis());
            this.thread.logDao.insert(errorLog);
            if (!this.file.exists()) {
                this.thread.handler.sendEmptyMessage(1);
                return;
            }
            // Retry the upload after 5 seconds
            Thread.sleep(5000);
            this.thread.uploadToQiniu(this.eventFile, this.token, this.file);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
