/*
 * After a successful avatar transfer, records the local file path as the user's portrait and saves
 * the user. It then shows the file in both the refresh view and the round portrait view. A failure
 * is ignored, and the stored user stays as it was.
 */
package com.drasabex.app.activities;

import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.utils.FileDownloader;

import java.io.File;

class AvatarUploadCallback implements FileDownloader.DownloadCallback {

    final MainActivity activity;
    final String path;

    AvatarUploadCallback(MainActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onFailure(Object obj) {
    }

    @Override
    public void onSuccess(Object obj) {
        activity.user.setPortraitPath(path);
        ZZQSApplication.getInstance().saveUser(activity.user);
        File photo = new File(path);
        activity.imageLoader.displayImage("file://" + photo.getAbsolutePath(), activity.refreshView);
        activity.imageLoader.displayImage("file://" + photo.getAbsolutePath(), activity.ci_portrait);
    }
}
