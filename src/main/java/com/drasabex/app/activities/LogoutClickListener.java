/*
 * Performs logout when the settings dialog button is pressed. It closes the dialog, stops the
 * location service, clears saved user data and temp images, then returns to the launch screen.
 */
package com.drasabex.app.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.service.LocationService;

/**
 * 退出登录对话框点击监听
 */
class LogoutClickListener implements DialogInterface.OnClickListener{
    final SettingActivity activity;

    LogoutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 关闭定位服务
        activity.stopService(new Intent(activity, LocationService.class));
        // 清除用户信息
        ZZQSApplication.getInstance().logout(activity);
        // 清除临时图片文件
        ZZQSApplication.getInstance().clearTempFiles();
        // 返回启动页面
        Intent loginIntent = new Intent();
        loginIntent.setClass(activity.getApplicationContext(), LaunchActivity.class);
        // 关闭目标页面之上的所有页面
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the launch activity is already in the task, every
        // activity above it is closed, this settings screen included, instead of a new one being
        // stacked on top.
        activity.startActivity(loginIntent);
    }
}
