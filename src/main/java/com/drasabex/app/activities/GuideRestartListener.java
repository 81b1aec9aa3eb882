/*
 * Click handler that empties the guide page list and drops the three page references. It then
 * continues the launch flow through checkLoginStatus.
 */
package com.drasabex.app.activities;

import android.view.View;

class GuideRestartListener implements View.OnClickListener {

    final LaunchActivity activity;

    GuideRestartListener(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageViews.clear();
        activity.page1 = null;
        activity.page2 = null;
        activity.page3 = null;
        activity.checkLoginStatus();
    }
}
