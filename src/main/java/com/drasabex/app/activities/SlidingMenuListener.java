/*
 * Fades MainActivity's refresh view and tip text as the side menu slides open. The opened and
 * closed events do nothing.
 */
package com.drasabex.app.activities;

import com.drasabex.app.widgets.slidingmenu.SlidingMenuLayout;

/**
 * 监听侧边栏动作
 */
class SlidingMenuListener implements SlidingMenuLayout.Listener {

    final MainActivity activity;

    SlidingMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuOpened() {
    }


    @Override
    public void onMenuClosed() {
    }


    @Override
    public void onMenuSlide(float openRatio) {
        // Alpha is 1 - openRatio, so a ratio of 0.25 gives 0.75 and a fully open ratio of 1 hides
        // both views.
        activity.refreshView.setAlpha(1 - openRatio);
        activity.tv_tip.setAlpha(1 - openRatio);
    }
}
