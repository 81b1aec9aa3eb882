/*
 * Handles the server's answer to a batch submit, a map from order id to a result code. Accepted
 * orders move one step, cancelled ones are marked invalid, and changed ones are refetched through
 * OrderRefreshCallback. Events get status 1 or 0 from the same map. Orders and events are then
 * written. Message 600 is sent at once, or after a result dialog when any order was rejected. On
 * failure, submit is re-enabled and a toast or logout dialog is shown.
 */
package com.drasabex.app.activities.UploadEvent;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

class OrderBatchCallback implements ApiClient.ResultCallback {

    final BaseUploadEventActivity activity;
    /**
     * action is the event type handed to moveOneStep for each accepted order.
     */
    final String action;

    OrderBatchCallback(BaseUploadEventActivity activity, final String actionName) {
        this.activity = activity;
        this.action = actionName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object result) {
        HashMap<String, String> resultMap = (HashMap<String, String>) result;
        StringBuilder cancelledAndChangedMsg = new StringBuilder();
        ArrayList<Order> updatedOrders = new ArrayList();
        ArrayList<OrderEvent> posEvents = new ArrayList();
        ArrayList<OrderEvent> updateEvents = new ArrayList();

        // Each order id is expected as a key in resultMap, since its code is read and compared
        // directly.
        for (final Order ord : activity.orders) {
            String code = resultMap.get(ord.getOrderId());
            if (code.equals("true")) {
                ord.moveOneStep(action, activity.event.getEventTime());
                updatedOrders.add(ord);
            } else {
                if (code.equals("order_not_exist")) {
                    cancelledAndChangedMsg.append("订单" + ord.getSerialNo() + ",运单已被取消请与物流公司联系 \n");
                    ord.setStatus("invaild");
                    updatedOrders.add(ord);
                } else {
                    // Status-changed orders are left out of updatedOrders. Their local row is
                    // replaced by the refetched copy in OrderRefreshCallback.
                    if (code.equals("order_status_has_changed")) {
                        cancelledAndChangedMsg.append("订单" + ord.getSerialNo() + "此运单状态与其他运单不同无法批量操作\n");
                        ApiClient.getInstance(activity.getApplicationContext()).getOrderDetail(ord.getOrderId(), new OrderRefreshCallback(this, ord));
                    }
                }
            }

        }
        // The screen's main order takes the status of the first order in the list, after the loop
        // above has moved or invalidated it.
        activity.order.setStatus(activity.orders.get(0).getStatus());
        for (OrderEvent oe : activity.events) {
            String code = resultMap.get(oe.getOrderId());
            // Only the code "true" gives status 1. Cancelled, changed or any other code gives 0.
            if (code.equals("true")) {
                oe.setStatus(1);
            } else {
                oe.setStatus(0);
            }
            // events that already have an id are updated, the others inserted
            if (oe.getId() > 0) {
                updateEvents.add(oe);
            } else {
                posEvents.add(oe);
            }
        }
        activity.orderDao.updateAll(updatedOrders);
        activity.eventDao.updateAll(updateEvents);
        activity.eventDao.insertAll(posEvents);
        // An empty message means every order was accepted, so 600 is sent at once. Otherwise
        // SubmitResultHandler sends 600 after the dialog.
        if (cancelledAndChangedMsg.length() == 0) {
            activity.handler.sendEmptyMessage(600);
            Toast.makeText(activity, activity.getString(R.string.prompt_submitted), Toast.LENGTH_SHORT).show();
        } else {
            DialogUtils.showDialog(activity, 3, activity.getString(R.string.prompt_submit_result), cancelledAndChangedMsg.toString(), new SubmitResultHandler(this));
        }
    }


    @Override
    public void onFailure(Object result) {
        // Re-enabling submit lets the user retry after a failed request.
        activity.submitButton.setEnabled(true);
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The literal result "disconnected" shows a logout dialog on the current foreground
        // activity. Any other result is shown as a toast.
        if (result.toString().equals("disconnected")) {
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4,
                    activity.getString(R.string.prompt_dl_other_equipment_login_title),
                    activity.getString(R.string.prompt_dl_other_equipment_login_msg),
                    new LogoutHandler(this));
        } else {
            Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
