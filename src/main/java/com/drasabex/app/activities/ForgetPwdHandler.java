/*
 * Handles messages for ForgetPwdActivity on the looper of the thread that creates it. authCodeEdit
 * must exist before the first message arrives.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

/**
 * 读取到验证码短信后填入验证码并结束倒计时
 */
class ForgetPwdHandler extends Handler {
    final ForgetPwdActivity activity;

    ForgetPwdHandler(ForgetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null obj is ignored, and any other obj must be a String. When no timer has started,
        // that step is skipped.
        if (msg.obj != null) {
            activity.authCodeEdit.setText((String) msg.obj);
            if (activity.countDownTimer != null) {
                activity.countDownTimer.onFinish();
            }
        }
    }
}
