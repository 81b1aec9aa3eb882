/*
 * Receives the server's order list and, when it is non-empty, hands it to an OrderSyncThread that
 * merges it into the local table off the calling thread. Failures show a toast, except the first
 * "disconnected", which opens the other-device-login dialog backed by OrderSyncRelogonHandler.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.List;

class OrderSyncCallback implements ApiClient.ResultCallback {

    final MainActivity activity;
    final GenericDao orderDao;

    OrderSyncCallback(MainActivity activity, GenericDao orderDao) {
        this.activity = activity;
        this.orderDao = orderDao;
    }

    @Override
    public void onSuccess(Object obj) {

        List<Order> orders = (ArrayList<Order>) obj;

        // An empty list starts no thread, so no 98 refresh message is sent either.
        if (orders.size() > 0) {
            OrderSyncThread orderSyncThread = new OrderSyncThread(this, orders);
            orderSyncThread.start();
        }
    }

    @Override
    public void onFailure(Object obj) {
        // otherDeviceDialogShown limits the other-device prompt to once. Later disconnects are
        // shown as toasts.
        if (obj.toString().equals("disconnected") && !activity.otherDeviceDialogShown) {
            activity.otherDeviceDialogShown = true;
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, activity.getString(R.string.prompt_dl_other_equipment_login_title), activity.getString(R.string.prompt_dl_other_equipment_login_msg), new OrderSyncRelogonHandler(this));

        } else {
            Toast.makeText(activity.getApplicationContext(), obj.toString(), Toast.LENGTH_SHORT).show();
        }
    }

}
