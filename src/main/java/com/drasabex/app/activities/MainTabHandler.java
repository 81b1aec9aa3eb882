/*
 * Acts on the tab screen's shared views and order pages from the screen's thread. The two checks
 * are separate, so message 2 first ends the refresh and then reloads exactly as 0 does.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drasabex.app.fragment.OrderFragment;

/**
 * The tab screen's messages: 0 shows the stored orders and the tab dots again, 2 also ends a
 * refresh (the button comes back in place of the progress bar).
 */
class MainTabHandler extends Handler {
    final MainTabActivity activity;

    MainTabHandler(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            activity.refreshButton.setVisibility(View.VISIBLE);
            activity.progressBar.setVisibility(View.GONE);
        }
        if (msg.what == 0 || msg.what == 2) {
            activity.updateIndicators();
            // Reloads only once the orders tab exists and its first page has a view; the other two
            // pages are reloaded on that same test.
            if (activity.orderFragment != null && OrderFragment.unPickupFragment.getView() != null) {
                OrderFragment.unPickupFragment.loadOrders();
                OrderFragment.executingFragment.loadOrders();
                OrderFragment.warehouseFragment.loadOrders();
            }
        }
    }
}
