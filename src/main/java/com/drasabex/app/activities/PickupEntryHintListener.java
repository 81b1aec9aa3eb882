/*
 * Turns the dialog's OK into a click on the screen's entrance view, so the entrance runs the same
 * path as a tap.
 */
package com.drasabex.app.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.R;

/**
 * OK on the "please enter first" hint of an operation screen goes on to its entrance.
 */
class PickupEntryHintListener extends Handler {
    final Activity activity;

    PickupEntryHintListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other messages are ignored, and the activity's layout must hold a view with id entrance.
        if (msg.what == 100) {
            activity.findViewById(R.id.entrance).performClick();
        }
    }
}
