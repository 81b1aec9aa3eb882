/*
 * Tests the action in a fixed order, so an invitation never refetches and a change that carries
 * its order is handled without a refetch.
 */
package com.drasabex.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasabex.app.entity.Order;

/**
 * The tab screen's push broadcasts: a company invitation shows the user tab's dot; a changed order
 * ("order") moves between the pages; new, changed or deleted orders on the server are fetched and
 * stored again, and new ones show the orders tab's dot.
 */
class OrderReceiver extends BroadcastReceiver {
    final MainTabActivity activity;

    OrderReceiver(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("new_invite_company")) {
            activity.onUserMessage("company");
        } else if ((action.equals("change_order") || action.equals("change_multi_order"))
                && intent.getParcelableExtra("order") != null) {
            activity.handleOrderChange((Order) intent.getParcelableExtra("order"));
        } else {
            // Reached by every other action and also by a change broadcast without an "order"
            // extra; such a change refetches everything without the orders tab's dot.
            if (action.equals("new_order") || action.equals("multi_order")) {
                activity.showOrderIndicator();
            }
            activity.loadData();
        }
    }
}
