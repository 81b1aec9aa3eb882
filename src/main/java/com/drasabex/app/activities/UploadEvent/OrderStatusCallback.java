/*
 * Callback for the order status update request. On success the order advances one step for this
 * event type and time, is saved, and message 600 is sent to the page handler. On failure the
 * submit button and progress dialog are reset, and the error string picks the recovery. The
 * options are: mark the order invalid, refetch it through OrderRefetchCallback, redirect to login,
 * or show the error text.
 */
package com.drasabex.app.activities.UploadEvent;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.widgets.DialogUtils;

/**
 * 更新订单状态调用
 */
class OrderStatusCallback implements ApiClient.ResultCallback {

    final BaseUploadEventActivity activity;

    OrderStatusCallback(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.order.moveOneStep(activity.eventType, activity.event.getEventTime());
        activity.orderDao.update(activity.order);
        activity.handler.sendEmptyMessage(600);
    }

    @Override
    public void onFailure(Object error) {
        // Submit is re-enabled before any branch runs, so every failure path leaves the user able
        // to retry.
        activity.submitButton.setEnabled(true);
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        // A non-success result with no matching string falls through to a toast showing the raw
        // error text.
        if (error.toString().equals("order_not_exist")) { //订单无效
            activity.order.setStatus("invaild");
            activity.orderDao.update(activity.order);
            activity.handler.sendEmptyMessage(601);
        } else if (error.toString().equals("order_status_has_changed")) {//订单状态发生变化
            //重新拉取订单数据更新到本地
            ApiClient.getInstance(activity.getApplicationContext()).getOrderDetail(activity.order.getOrderId(), new OrderRefetchCallback(this));
        } else if (error.toString().equals("disconnected")) { //在别处登录
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, activity.getString(R.string.prompt_dl_other_equipment_login_title), activity.getString(R.string.prompt_dl_other_equipment_login_msg), new StatusLoginRedirectHandler(this));
        } else {
            Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
