/*
 * Each time the observed content changes, reads a verification code through
 * AppPrefs.readVerifyCode, handing it the same handler that receives the change callbacks.
 */
package com.drasabex.app.activities;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.drasabex.app.utils.AppPrefs;

/**
 * 短信内容观察者 - 实时观察验证码短信的到达进行自动填入
 */
class VerifyCodeObserver extends ContentObserver {
    final Context context;
    final Handler handler;

    VerifyCodeObserver(Context context, Handler handler) {
        // Passing the handler to super makes onChange run on that handler's thread.
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AppPrefs.readVerifyCode(context, handler);
    }
}
