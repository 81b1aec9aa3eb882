/*
 * Touch listener that returns false for every event, so touches fall through to the view's own
 * handling.
 */
package com.drasabex.app.activities.UploadEvent;

import android.view.MotionEvent;
import android.view.View;

/**
 * 不消费触摸事件
 */
class BlankTouchListener implements View.OnTouchListener {

    private final BaseUploadEventActivity activity;

    BlankTouchListener(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
