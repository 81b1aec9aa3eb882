/*
 * Reuses DriverOrdersCallback unchanged for the warehouse role; the constructor only passes the
 * tab activity and the order DAO through.
 */
package com.drasabex.app.activities;

import com.drasabex.app.db.hibernate.dao.QueryDao;
import com.drasabex.app.entity.Order;

/**
 * Stores the warehouse orders from the server as the driver's orders are stored.
 */
class WarehouseOrdersCallback extends DriverOrdersCallback {
    WarehouseOrdersCallback(MainTabActivity activity, QueryDao<Order> orderDao) {
        super(activity, orderDao);
    }
}
