/*
 * Handles the order detail fetched after a confirm fails with "order_status_has_changed". A
 * returned Order replaces the local row, keeping the old remark, and is marked confirmed with
 * state 200; the list for the role is then refreshed. On failure, "order_not_exist" marks the
 * local order invaild, "disconnected" opens the other-device-login dialog, and any other text is
 * ignored.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

class OrderChangeCallback implements ApiClient.ResultCallback {

    final OrderConfirmCallback callback;

    OrderChangeCallback(OrderConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {
        // Only an Order result is applied; any other result type changes nothing.
        if (obj instanceof Order) {
            Order newOrder = (Order) obj;
            // The remark is taken from the local order being confirmed, not from the server copy.
            newOrder.setRemark(callback.order.getRemark());
            newOrder.setState(200);
            newOrder.setConfirmStatus("confirmed");

            callback.orderDao.update(newOrder);
            // The role is read from the original order. "driver" sends 100 to reload the unpickup
            // list, and any other role sends 101 for the warehouse list.
            callback.activity.handler.sendEmptyMessage(callback.order.getRole().equals("driver") ? 100 : 101);

            callback.progressDialog.dismiss();
            Toast.makeText(callback.activity, callback.activity.getString(R.string.prompt_order_change), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Object obj) {
        // Unlike the matching branch in OrderConfirmCallback, this branch leaves the confirm
        // status unchanged.
        if (obj.toString().equals("order_not_exist")) {
            callback.order.setStatus("invaild");
            callback.order.setState(200);
            callback.orderDao.update(callback.order);
            callback.activity.handler.sendEmptyMessage(callback.order.getRole().equals("driver") ? 100 : 101);

            callback.progressDialog.dismiss();
            Toast.makeText(callback.activity, callback.activity.getString(R.string.prompt_order_cancel), Toast.LENGTH_SHORT).show();
        } else if (obj.toString().equals("disconnected")) {
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, callback.activity.getString(R.string.prompt_dl_other_equipment_login_title), callback.activity.getString(R.string.prompt_dl_other_equipment_login_msg), new OrderChangeRelogonHandler(this));
        }
    }
}
