/*
 * Merges the server's order list into the local table one order at a time, then signals
 * MainTabActivity's handler.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.db.hibernate.dao.QueryDao;
import com.drasabex.app.entity.Order;

import java.util.List;

/**
 * Stores the server's orders for the tab screen: unknown ones as new (state 100), known ones over
 * their row, keeping its remark and state. Then the screen shows them again (message 0).
 */
class DriverOrdersCallback implements ApiClient.ResultCallback {
    final MainTabActivity activity;
    final QueryDao<Order> orderDao;
    /**
     * The message sent when done. It is not final, so a caller can change it before the request
     * finishes.
     */
    int doneMessage = 0;

    DriverOrdersCallback(MainTabActivity activity, QueryDao<Order> orderDao) {
        this.activity = activity;
        this.orderDao = orderDao;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object result) {
        for (Order order : (List<Order>) result) {
            List<Order> stored = orderDao.query(null, "order_id=?", new String[]{order.getOrderId()}, null, null, null, null);
            if (stored.isEmpty()) {
                order.setState(100);
                orderDao.insert(order);
            } else {
                // Every field other than the id, remark and state is overwritten with the server's
                // values.
                order.setId(stored.get(0).getId());
                order.setRemark(stored.get(0).getRemark());
                order.setState(stored.get(0).getState());
                orderDao.update(order);
            }
        }
        activity.handler.sendEmptyMessage(doneMessage);
    }

    @Override
    public void onFailure(Object result) {
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
        // Failure still sends the done message after the toast, so the handler hears back either
        // way.
        activity.handler.sendEmptyMessage(doneMessage);
    }
}
