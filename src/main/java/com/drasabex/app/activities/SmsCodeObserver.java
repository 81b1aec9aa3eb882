package com.drasabex.app.activities;

import android.database.ContentObserver;
import android.os.Handler;

import com.drasabex.app.utils.AppPrefs;

/**
 * 短信内容观察者 - 验证码短信到达时自动填入找回密码页面
 */
class SmsCodeObserver extends ContentObserver {
    final ForgetPwdActivity activity;

    SmsCodeObserver(ForgetPwdActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AppPrefs.readVerifyCode(activity, activity.handler);
    }
}
