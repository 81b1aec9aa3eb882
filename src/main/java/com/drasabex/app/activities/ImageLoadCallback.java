/*
 * Bridges a download of a user image to the UI. Once the file at path is stored, it is shown in
 * the given round image view through the activity's imageLoader, and the path is passed on to the
 * update callback. On failure the callback receives true.
 */
package com.drasabex.app.activities;

import com.drasabex.app.utils.FileDownloader;
import com.drasabex.app.widgets.RoundImageView;

import java.io.File;

/**
 * 用户信息页面图片加载回调
 */
class ImageLoadCallback implements FileDownloader.DownloadCallback{
    final UserInfoActivity activity;
    final String path;
    final RoundImageView view;
    final UserInfoActivity.UserInfoUpdateCallback callback;

    ImageLoadCallback(UserInfoActivity activity, String path, RoundImageView view, UserInfoActivity.UserInfoUpdateCallback callback) {
        this.activity = activity;
        this.path = path;
        this.view = view;
        this.callback = callback;
    }

    public void onSuccess(Object result) {
        // 存储成功，显示该图片
        File image = new File(path);
        activity.imageLoader.displayImage("file://" + image.getAbsolutePath(), view);
        // 更新本地数据
        callback.onSuccess(path);
    }

    public void onFailure(Object result) {
        callback.onFailure(true);
    }
}
