/*
 * Data access for EventFile, with all operations inherited from GenericDao; only the db package
 * can construct it.
 */
package com.drasabex.app.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.drasabex.app.db.hibernate.dao.generic.GenericDao;
import com.drasabex.app.entity.EventFile;

final class EventFileDao extends GenericDao<EventFile> {

    EventFileDao(SQLiteOpenHelper databaseHelper) {
        super(databaseHelper);
    }
}
