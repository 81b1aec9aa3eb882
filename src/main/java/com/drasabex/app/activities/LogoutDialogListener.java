/*
 * Positive action of the logout dialog. It closes the dialog, stops LocationService, logs out and
 * finishes all activities, then restarts the app at LaunchActivity.
 */
package com.drasabex.app.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.service.LocationService;

class LogoutDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    LogoutDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.stopService(new Intent(activity, LocationService.class));
        ZZQSApplication.getInstance().logout(activity);
        ZZQSApplication.getInstance().finishAllActivities();

        Intent i = new Intent();
        i.setClass(activity.getApplicationContext(), LaunchActivity.class);
        // With CLEAR_TOP, an existing LaunchActivity in the task is brought forward with the
        // activities above it closed, instead of a second copy being added.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }
}
