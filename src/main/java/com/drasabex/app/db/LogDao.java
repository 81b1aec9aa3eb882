/*
 * Fixes only the entity type. GenericDao reads LogEntity from this class's generic superclass and
 * takes the table and columns from it.
 */
package com.drasabex.app.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.drasabex.app.db.hibernate.dao.generic.GenericDao;
import com.drasabex.app.entity.LogEntity;

/**
 * Generic data access for LogEntity rows through the given SQLite helper.
 */
final class LogDao extends GenericDao<LogEntity> {

    LogDao(SQLiteOpenHelper databaseHelper) {
        super(databaseHelper);
    }
}
