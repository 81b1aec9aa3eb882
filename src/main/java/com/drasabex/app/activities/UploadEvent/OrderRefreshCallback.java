/*
 * Takes the fresh detail of an order whose status changed on the server and overwrites the local
 * row with it. The remote order gets the local row id first, so the update replaces the existing
 * record. Results that are not an Order, and failures, are ignored.
 */
package com.drasabex.app.activities.UploadEvent;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.Order;

class OrderRefreshCallback implements ApiClient.ResultCallback {


    final OrderBatchCallback parent;
    final Order order;

    OrderRefreshCallback(OrderBatchCallback parent, final Order order) {
        this.parent = parent;
        this.order = order;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Order) {
            final Order remoteOrder = (Order) result;
            remoteOrder.setId(order.getId());
            parent.activity.orderDao.update(remoteOrder);
        }
    }

    @Override
    public void onFailure(Object result) {

    }

}
