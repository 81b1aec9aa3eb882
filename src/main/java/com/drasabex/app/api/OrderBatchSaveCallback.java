package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one fetched order per entry of orderIds to the shared orders list. index is this order's
 * position in orderIds.
 */
class OrderBatchSaveCallback implements ResultCallback {
    final OrderStatusHandler handler;
    final List orderIds;
    final int index;
    final ArrayList orders;

    OrderBatchSaveCallback(OrderStatusHandler handler, List orderIds, int index, ArrayList orders) {
        this.handler = handler;
        this.orderIds = orderIds;
        this.index = index;
        this.orders = orders;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Order) {
            Order order = (Order) result;
            // When exactly one local row has this order_id, the fetched order takes that row's id.
            if (DaoFactory.getOrderDao(handler.api.context).query(null, "order_id=?", new String[]{(String) orderIds.get(index)}, null, null, null, null).size() == 1) {
                order.setId(((Order) DaoFactory.getOrderDao(handler.api.context).query(null, "order_id=?", new String[]{(String) orderIds.get(index)}, null, null, null, null).get(0)).getId());
            }
            orders.add(order);
            // each fetched order is stored as it arrives, so a failed fetch holds no other back
            DaoFactory.getOrderDao(handler.api.context).update(order);
        }
    }

    /**
     * Failures add nothing to orders.
     */
    @Override
    public void onFailure(Object result) {
    }
}
