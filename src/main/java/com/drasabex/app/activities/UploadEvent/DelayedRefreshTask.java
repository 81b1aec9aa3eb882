/*
 * Runnable that calls the upload page's refreshData when run, so a refresh can be posted or
 * delayed on a handler.
 */
package com.drasabex.app.activities.UploadEvent;

/**
 * 调用页面的刷新方法
 */
class DelayedRefreshTask implements Runnable{

    private final BaseUploadEventActivity activity;

    DelayedRefreshTask(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshData();
    }
}
