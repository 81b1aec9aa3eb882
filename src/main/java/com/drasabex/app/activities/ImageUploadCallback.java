/*
 * First step of uploading a user image to Qiniu. On receiving an upload token from the API, it
 * starts a Qiniu put of imageFile, and QiniuUploadCompletion reports the outcome to the activity's
 * uiHandler. A token failure goes straight to the handler as message 0 with the error object, and
 * the handler shows it as a toast.
 */
package com.drasabex.app.activities;

import android.os.Message;

import com.qiniu.android.storage.UploadManager;
import com.drasabex.app.api.ApiClient;

import java.io.File;

/**
 * 图片上传七牛的TokenCallback
 */
class ImageUploadCallback implements ApiClient.ResultCallback{
    final UserInfoActivity activity;
    final File imageFile;

    ImageUploadCallback(UserInfoActivity activity, File imageFile) {
        this.activity = activity;
        this.imageFile = imageFile;
    }

    public void onSuccess(Object result) {
        String token = (String) result;
        // 获取到token
        UploadManager uploadManager = ApiClient.newUploadManager();
        if (imageFile.exists()) {
            // 上传至七牛
            String key = imageFile.getAbsolutePath();
            // The storage key is the local absolute path. The completion handler gets a reference
            // back to this callback so it can reach the activity. If the file no longer exists,
            // nothing is uploaded and no message is sent.
            uploadManager.put(imageFile, key, token, new QiniuUploadCompletion(this), null);
        }
    }

    public void onFailure(Object result) {
        Message uiMsg = activity.uiHandler.obtainMessage();
        uiMsg.what = 0;
        // The handler casts obj to String, so result is expected to be the error message text.
        uiMsg.obj = result;
        activity.uiHandler.sendMessage(uiMsg);
    }
}
