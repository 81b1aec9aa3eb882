/*
 * Runnable that reads the tracked distance in metres, shows it on the page, and reposts the
 * activity's distance runnable 300 ms later, forming a repeating loop.
 */
package com.drasabex.app.activities.UploadEvent;

/**
 * 实时刷新距离
 */
class DistanceUpdateTask implements Runnable{

    final BaseUploadEventActivity activity;
    DistanceUpdateTask(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        double metre = activity.distanceTracker.getDistance();
        activity.updateDistance(metre);
        activity.distanceHandler.postDelayed(activity.distanceUpdateRunnable, 300L);
    }
}
