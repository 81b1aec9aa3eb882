/*
 * Opens the app's SQLite database through EntityDbHelper and registers the seven entity classes
 * listed below under a fixed file name and schema version. The getInstance method hands out one
 * shared instance.
 */
package com.drasabex.app.db;

import android.content.Context;

import com.drasabex.app.db.hibernate.helper.EntityDbHelper;
import com.drasabex.app.entity.Company;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.LogEntity;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.entity.User;

public class AppDatabase extends EntityDbHelper {
    // define db name & version
    private static final String DATABASE_NAME = "zhuzhuqs.db";
    /**
     * Passed to EntityDbHelper together with the entity class list on every construction.
     */
    private static final int DATABASE_VERSION = 36;
    private static AppDatabase instance = null;
    public static final Object LOCK = new Object();

    // define entity classes
    private static final Class<?>[] ENTITY_CLASSES = new Class<?>[]{
            EventFile.class,
            OrderEvent.class,
            User.class,
            Order.class,
            DriverTrace.class,
            Company.class,
            LogEntity.class
    };

    public AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, ENTITY_CLASSES);
    }

    /**
     * Creates the instance lazily. Only the Context from the first call is kept, and later calls
     * ignore their argument.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        return instance;
    }
}
