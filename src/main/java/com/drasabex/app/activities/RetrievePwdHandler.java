/*
 * Receives the code read from an SMS as msg.obj, which must be a String; a message with no obj is
 * ignored.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

/**
 * 读取到验证码短信后填入验证码并结束倒计时
 */
class RetrievePwdHandler extends Handler {
    final RetrievePwdActivity activity;

    RetrievePwdHandler(RetrievePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            activity.authCodeInput.setText((String) msg.obj);
            if (activity.authCodeTimer != null) {
                // onFinish is called directly so the countdown's end state shows at once; a null
                // timer is skipped.
                activity.authCodeTimer.onFinish();
            }
        }
    }
}
