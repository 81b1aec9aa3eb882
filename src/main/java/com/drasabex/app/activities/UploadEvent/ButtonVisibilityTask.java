/*
 * Hides the recording view and shows the record button again, unless a recording is still in
 * progress when it runs.
 */
package com.drasabex.app.activities.UploadEvent;

import android.view.View;

class ButtonVisibilityTask implements Runnable {

    final BaseUploadEventActivity activity;

    ButtonVisibilityTask(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isRecording) {
            activity.recordingView.setVisibility(View.GONE);
            activity.recordButton.setVisibility(View.VISIBLE);
        }
    }

}
