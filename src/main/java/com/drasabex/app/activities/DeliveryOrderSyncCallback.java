/*
 * Handles a sync result for DeliveryOrderActivity. A non-empty list goes to a
 * DeliveryOrderSyncThread while orderAdapter exists; an empty list, a missing adapter or any
 * failure stops refreshing here instead.
 */
package com.drasabex.app.activities;

import android.os.Handler;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.List;

class DeliveryOrderSyncCallback implements ApiClient.ResultCallback {
    final DeliveryOrderActivity activity;
    final Handler handler;

    DeliveryOrderSyncCallback(DeliveryOrderActivity orderActivity, Handler handler) {
        this.activity = orderActivity;
        this.handler = handler;
    }

    public void onSuccess(Object obj) {
        List list = (ArrayList) obj;
        if (list.size() > 0 && this.activity.orderAdapter != null) {
            // The thread receives this callback, and through it the activity and the handler.
            new DeliveryOrderSyncThread(this, list).start();
            return;
        }
        this.activity.stopRefreshing();
    }

    public void onFailure(Object obj) {
        this.activity.stopRefreshing();
        // A "disconnected" failure also shows a dialog with SyncLogoutHandler, which logs the user
        // out and opens LoginActivity.
        if (obj.toString().equals("disconnected")) {
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, this.activity.getString(R.string.prompt_dl_other_equipment_login_title),
                    this.activity.getString(R.string.prompt_dl_other_equipment_login_msg),
                    new SyncLogoutHandler(this));
        }
    }
}
