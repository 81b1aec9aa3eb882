/*
 * The click handler for the guide's last page.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.view.View;

/**
 * The last welcome page: leaves the guide for the main screen.
 */
class GuideFinishClickListener implements View.OnClickListener {
    final GuideAfterSignupActivity activity;

    GuideFinishClickListener(GuideAfterSignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
        // Finishing the guide takes it off the back stack, so Back from the main screen does not
        // return to it.
        activity.finish();
    }
}
