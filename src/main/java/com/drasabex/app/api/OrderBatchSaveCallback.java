package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.Order;

import java.util.List;

/**
 * Stores one fetched order of orderIds as it arrives. index is this order's position in
 * orderIds.
 */
class OrderBatchSaveCallback implements ResultCallback {
    final OrderStatusHandler handler;
    final List orderIds;
    final int index;

    OrderBatchSaveCallback(OrderStatusHandler handler, List orderIds, int index) {
        this.handler = handler;
        this.orderIds = orderIds;
        this.index = index;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Order) {
            Order order = (Order) result;
            // When exactly one local row has this order_id, the fetched order takes that row's id.
            if (DaoFactory.getOrderDao(handler.api.context).query(null, "order_id=?", new String[]{(String) orderIds.get(index)}, null, null, null, null).size() == 1) {
                order.setId(((Order) DaoFactory.getOrderDao(handler.api.context).query(null, "order_id=?", new String[]{(String) orderIds.get(index)}, null, null, null, null).get(0)).getId());
            }
            // each fetched order is stored on its own, so a failed fetch holds no other back
            DaoFactory.getOrderDao(handler.api.context).update(order);
        }
    }

    /**
     * A failed fetch leaves the stored order as it was.
     */
    @Override
    public void onFailure(Object result) {
    }
}
