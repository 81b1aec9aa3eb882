package com.drasabex.app.activities;

import android.database.ContentObserver;
import android.os.Handler;

import com.drasabex.app.utils.AppPrefs;

/**
 * 短信内容观察者 - 实时观察验证码短信的到达进行自动填入
 */
class VerifyCodeObserver extends ContentObserver {
    final SignupActivity activity;

    VerifyCodeObserver(SignupActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AppPrefs.readVerifyCode(activity, activity.handler);
    }
}
