/*
 * Runs on the thread that owns it and turns background results into UI work for the user info
 * screen, keyed by msg.what. Code 0 shows an error string and closes the loading dialog. Code 1
 * follows a finished image upload, code 11 reports a failed file save, and code 5 starts cropping
 * a taken photo. For code 1, currentImageType picks which image field of the user and which view
 * get the new local path, then the whole user is sent to the server with UserInfoSaveCallback
 * handling the reply. Any other code does nothing.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;

import java.io.File;

/**
 * 用户信息功能ui更新主线程
 */
class UserInfoHandler extends Handler{
    final UserInfoActivity activity;

    UserInfoHandler(UserInfoActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 更新界面错误提示
            case 0:
                // 关闭loading提示
                if (activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                // obj is cast to String, so senders must put the message text there, as
                // QiniuUploadCompletion does.
                String errorMsg = (String) msg.obj;
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                break;
            // 更新图像后保存用户信息
            case 1:
                // 本地更新图片路径
                switch (activity.currentImageType) {
                    case 6:
                        activity.user.setPortrait(activity.portraitFile.getAbsolutePath());
                        activity.imageLoader.displayImage("file://" + activity.portraitFile.getAbsolutePath(), activity.portraitView);
                        break;
                    case 7:
                        activity.user.setIdCardPhoto(activity.idCardFile.getAbsolutePath());
                        activity.imageLoader.displayImage("file://" + activity.idCardFile.getAbsolutePath(), activity.idCardView);
                        break;
                    case 8:
                        activity.user.setDrivingIdPhoto(activity.drivingIdFile.getAbsolutePath());
                        activity.imageLoader.displayImage("file://" + activity.drivingIdFile.getAbsolutePath(), activity.drivingIdView);
                        break;
                    case 9:
                        activity.user.setTravelIdPhoto(activity.travelIdFile.getAbsolutePath());
                        activity.imageLoader.displayImage("file://" + activity.travelIdFile.getAbsolutePath(), activity.travelIdView);
                        break;
                    case 10:
                        activity.user.setTradingIdPhoto(activity.tradingIdFile.getAbsolutePath());
                        activity.imageLoader.displayImage("file://" + activity.tradingIdFile.getAbsolutePath(), activity.tradingIdView);
                        break;
                }

                // 保存到服务器
                ApiClient.getInstance(activity.getApplicationContext()).updateUser(activity.user,
                        new UserInfoSaveCallback(this));
                break;
            // 保存出错
            case 11:
                Toast.makeText(activity, activity.getString(R.string.prompt_save_file_failed), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                // obj is the photo's path as a String. Cropping starts only if a file exists
                // there; otherwise a toast reports the photo error.
                String path = (String) msg.obj;
                File temp = new File(path);
                if (temp.exists()) {
                    // 执行裁剪程序
                    activity.cropImage(temp);
                } else {
                    Toast.makeText(activity, R.string.prompt_unexpected_error_take_photo, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
