/*
 * Result of confirming an order from MainActivity. Success marks the order confirmed with state
 * 200 and saves it, inserts the event with status 1, refreshes the list for the role and closes
 * the progress dialog. Failures branch on the server text: a missing order is marked invaild
 * locally, and a changed status hands off to getOrderDetail with OrderChangeCallback.
 * "disconnected" opens the other-device-login dialog, and anything else is toasted.
 */
package com.drasabex.app.activities;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.widgets.DialogUtils;

class OrderConfirmCallback implements ApiClient.ResultCallback {

    /**
     * These fields are also read by OrderChangeCallback and OrderConfirmRelogonHandler, which
     * finish the same confirm.
     */
    final MainActivity activity;
    final Order order;
    final OrderEvent event;
    final GenericDao orderDao;
    final GenericDao eventDao;
    final ProgressDialog progressDialog;

    OrderConfirmCallback(MainActivity activity, Order order, OrderEvent event, GenericDao orderDao, GenericDao eventDao, ProgressDialog progressDialog) {
        this.activity = activity;
        this.order = order;
        this.event = event;
        this.orderDao = orderDao;
        this.eventDao = eventDao;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(Object obj) {
        order.setConfirmStatus("confirmed");
        order.setState(200);
        event.setStatus(1);

        orderDao.update(order);
        // The event is inserted rather than updated, so each successful confirm adds a new event
        // row.
        eventDao.insert(event);
        // "driver" sends 100 to reload the unpickup list; any other role sends 101 for the
        // warehouse list.
        activity.handler.sendEmptyMessage(order.getRole().equals("driver") ? 100 : 101);

        progressDialog.dismiss();
        Toast.makeText(activity, activity.getString(R.string.prompt_order_confirm_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Object obj) {
        // The order is saved as invaild, confirmed and state 200 before the list refresh and the
        // cancel toast.
        if (obj.toString().equals("order_not_exist")) {
            order.setStatus("invaild");
            order.setConfirmStatus("confirmed");
            order.setState(200);

            orderDao.update(order);
            activity.handler.sendEmptyMessage(order.getRole().equals("driver") ? 100 : 101);

            progressDialog.dismiss();
            Toast.makeText(activity, activity.getString(R.string.prompt_order_cancel), Toast.LENGTH_SHORT).show();
        } else if (obj.toString().equals("order_status_has_changed")) {
            // The progress dialog stays open here; OrderChangeCallback dismisses it once the
            // detail arrives.
            ApiClient.getInstance(activity.getApplicationContext()).getOrderDetail(order.getOrderId(), new OrderChangeCallback(this));
        } else if (obj.toString().equals("disconnected")) {
            // "disconnected" opens the other-device-login prompt. Any other failure text is shown
            // as a toast. Both close the progress dialog.
            progressDialog.dismiss();
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, activity.getString(R.string.prompt_dl_other_equipment_login_title), activity.getString(R.string.prompt_dl_other_equipment_login_msg), new OrderConfirmRelogonHandler(this));
        } else {
            progressDialog.dismiss();
            Toast.makeText(activity, obj.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
