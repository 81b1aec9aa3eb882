/*
 * Holds the screen but overrides no message handling, so any message sent to it is left to
 * Handler's default.
 */
package com.drasabex.app.activities;

import android.app.Activity;
import android.os.Handler;

/**
 * The "please take the photos" prompt of an operation screen: it only tells, and OK closes it.
 */
class PickupPhotoPromptListener extends Handler {
    final Activity activity;

    PickupPhotoPromptListener(Activity activity) {
        this.activity = activity;
    }
}
