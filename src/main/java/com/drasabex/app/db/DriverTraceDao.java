/*
 * Data access for DriverTrace, with all operations inherited from GenericDao; only the db package
 * can construct it.
 */
package com.drasabex.app.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.drasabex.app.db.hibernate.dao.generic.GenericDao;
import com.drasabex.app.entity.DriverTrace;

final class DriverTraceDao extends GenericDao<DriverTrace> {

    DriverTraceDao(SQLiteOpenHelper databaseHelper) {
        super(databaseHelper);
    }
}
