/*
 * On message 0, flips the activity's toggleOn flag and redraws it through refreshToggle.
 * PhotoSaveThread posts that message after a type-20 photo. Other codes are ignored.
 */
package com.drasabex.app.activities.UploadEvent;

import android.os.Handler;
import android.os.Message;

class ToggleHandler extends Handler {

    final BaseUploadEventActivity activity;

    ToggleHandler(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                activity.toggleOn = !activity.toggleOn;
                activity.refreshToggle();
                break;
            default:
                break;
        }
    }

}
