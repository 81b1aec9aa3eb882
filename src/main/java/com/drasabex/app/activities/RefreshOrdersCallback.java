/*
 * Reuses DriverOrdersCallback with DbManager's order DAO.
 */
package com.drasabex.app.activities;

import com.drasabex.app.db.DbManager;

/**
 * The refresh button's fetch: stores the orders as the start-up sync does, then message 2 puts
 * the button back in place of the progress bar.
 */
class RefreshOrdersCallback extends DriverOrdersCallback {
    RefreshOrdersCallback(MainTabActivity activity) {
        super(activity, DbManager.getOrderDao(activity.getApplicationContext()));
        // Set after super, so it replaces the parent's value; MainTabHandler treats 2 as the end
        // of a refresh.
        doneMessage = 2;
    }
}
