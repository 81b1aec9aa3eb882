/*
 * Handles the result of UserInfoActivity's driving ID photo update. A success changes both the
 * activity's user and the user that ZZQSApplication saves.
 */
package com.drasabex.app.activities;

import com.drasabex.app.app.ZZQSApplication;

/**
 * 用户信息属性赋值
 */
class DrivingIdPhotoCallback implements UserInfoActivity.UserInfoUpdateCallback{
    final UserInfoActivity activity;

    DrivingIdPhotoCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(Object result) {
        // Non-String results are ignored. A String path becomes the local driving ID photo and is
        // saved.
        if (result instanceof String) {
            activity.user.setLocalDrivingIdPhoto((String) result);
            ZZQSApplication.getInstance().saveUser(activity.user);
        }
    }

    /**
     * A failure is ignored: the user and its saved copy stay as they were.
     */
    public void onFailure(Object result) {
    }
}
