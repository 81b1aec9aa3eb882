/*
 * Receives verification codes read from incoming SMS and fills them into the sign-up form. A
 * message with a null obj is ignored; otherwise obj must be the code as a String.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

/**
 * 获取验证码短信消息监听
 */
class SignupMessageHandler extends Handler{
    final SignupActivity activity;

    SignupMessageHandler(SignupActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        // 读取到短信验证码
        if (msg.obj != null) {
            String code = (String) msg.obj;
            activity.authCodeInput.setText(code);
            // 结束倒计时
            if (activity.timer != null) {
                activity.timer.onFinish();
            }
        }
    }
}
