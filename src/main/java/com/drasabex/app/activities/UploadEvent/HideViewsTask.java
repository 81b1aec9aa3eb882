/*
 * Runnable that hides the bottom bar and the mask view and clears panelVisible, so posting it
 * closes the operation panel.
 */
package com.drasabex.app.activities.UploadEvent;

import android.view.View;

/**
 * 隐藏操作面板和遮罩
 */
class HideViewsTask implements Runnable {
    private final BaseUploadEventActivity activity;

    HideViewsTask(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomBar.setVisibility(View.GONE);
        activity.maskView.setVisibility(View.GONE);
        activity.panelVisible = false;
    }
}
