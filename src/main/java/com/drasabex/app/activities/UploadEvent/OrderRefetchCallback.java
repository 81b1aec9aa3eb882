/*
 * Callback for fetching an order again after its status changed on the server. A fetched Order
 * replaces the local row and message 602 is sent to the page handler. A missing order is marked
 * invalid and message 601 is sent. A login elsewhere shows a dialog that leads to
 * RefetchLoginRedirectHandler.
 */
package com.drasabex.app.activities.UploadEvent;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

/**
 * 重新拉取订单
 */
class OrderRefetchCallback implements ApiClient.ResultCallback {
    final OrderStatusCallback parent;

    OrderRefetchCallback(OrderStatusCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Order) {
            Order fetchedOrder = (Order) result;
            // The local id is copied onto the fetched order so the update targets the existing
            // local row.
            fetchedOrder.setId(parent.activity.order.getId());
            parent.activity.orderDao.update(fetchedOrder);
            parent.activity.handler.sendEmptyMessage(602);
        }
    }

    /**
     * Errors other than the two strings below produce no reaction here.
     */
    @Override
    public void onFailure(Object error) {
        if (error.toString().equals("order_not_exist")) {//订单无效
            parent.activity.order.setStatus("invaild");
            parent.activity.orderDao.update(parent.activity.order);
            parent.activity.handler.sendEmptyMessage(601);
        } else if (error.toString().equals("disconnected")) { //在别处登录
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, parent.activity.getString(R.string.prompt_dl_other_equipment_login_title), parent.activity.getString(R.string.prompt_dl_other_equipment_login_msg), new RefetchLoginRedirectHandler(this));
        }
    }
}
