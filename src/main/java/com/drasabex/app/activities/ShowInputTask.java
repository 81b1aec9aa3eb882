/*
 * The timer thread only hands the work to the activity's UI thread, since views and the input
 * method may be touched only there. There the task focuses InputActivity's inputView and asks for
 * the soft keyboard.
 */
package com.drasabex.app.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Opens the soft keyboard for the input field once the screen is up.
 */
class ShowInputTask extends TimerTask {
    final InputActivity activity;

    ShowInputTask(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Focus comes first, since showSoftInput acts on the view that has focus;
                // SHOW_IMPLICIT lets the system decline the request.
                activity.inputView.requestFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(activity.inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
