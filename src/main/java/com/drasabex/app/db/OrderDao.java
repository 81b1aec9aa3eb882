/*
 * Data access for Order, with all operations inherited from GenericDao; only the db package can
 * construct it.
 */
package com.drasabex.app.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.drasabex.app.db.hibernate.dao.generic.GenericDao;
import com.drasabex.app.entity.Order;

final class OrderDao extends GenericDao<Order> {

    OrderDao(SQLiteOpenHelper databaseHelper) {
        super(databaseHelper);
    }
}
