/*
 * Handles the order list fetched for DeliveryOrderActivity. A non-empty list is saved on a
 * SyncOrdersThread, which later messages the given handler, while an empty list or a failure stops
 * refreshing at once.
 */
package com.drasabex.app.activities;

import android.os.Handler;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.List;

class DeliveryOrderLoadCallback implements ApiClient.ResultCallback {
    final DeliveryOrderActivity activity;
    final Handler handler;

    DeliveryOrderLoadCallback(DeliveryOrderActivity orderActivity, Handler handler) {
        this.activity = orderActivity;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object obj) {
        List<Order> list = (ArrayList) obj;
        if (list.size() > 0) {
            // Returning here skips stopRefreshing. The database work runs off the main thread, and
            // the passed handler is messaged when it finishes.
            new SyncOrdersThread(this, list).start();
            return;
        }
        this.activity.stopRefreshing();
    }

    @Override
    public void onFailure(Object obj) {
        this.activity.stopRefreshing();
        // Only the exact text "disconnected" shows the logout dialog; other failures just stop
        // refreshing.
        if (obj.toString().equals("disconnected")) {
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, this.activity.getString(R.string.prompt_dl_other_equipment_login_title),
                    this.activity.getString(R.string.prompt_dl_other_equipment_login_msg), new DeliveryLogoutHandler(this));
        }
    }
}
