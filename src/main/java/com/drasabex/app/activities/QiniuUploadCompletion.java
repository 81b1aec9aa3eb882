/*
 * Reports the result of a Qiniu upload to the user info activity's uiHandler. Success sends
 * message 1, which makes the handler record the new image path and save the user to the server.
 * Failure sends message 0 with a localized error text and logs the response info.
 */
package com.drasabex.app.activities;

import android.os.Message;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.drasabex.app.R;

import org.json.JSONObject;

/**
 * 至七牛上传的回调
 */
class QiniuUploadCompletion implements UpCompletionHandler{
    final ImageUploadCallback parent;

    QiniuUploadCompletion(ImageUploadCallback parent) {
        this.parent = parent;
    }

    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info.isOK()) {
            parent.activity.uiHandler.sendEmptyMessage(1);
        } else {
            // 发送上传失败消息
            Message uiMsg = parent.activity.uiHandler.obtainMessage();
            uiMsg.what = 0;
            // The user sees a fixed message, while Qiniu's response details go only to the debug
            // log.
            uiMsg.obj = parent.activity.getString(R.string.prompt_upload_img_failed);
            parent.activity.uiHandler.sendMessage(uiMsg);
            Log.d("qiniuUpload", info.toString());
        }
    }
}
