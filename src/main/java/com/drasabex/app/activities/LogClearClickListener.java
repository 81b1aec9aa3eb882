/*
 * Click handler that deletes every row of the log_info table, empties the in-memory log list and
 * refreshes the adapter so the screen shows no logs.
 */
package com.drasabex.app.activities;

import android.view.View;

class LogClearClickListener implements View.OnClickListener {

    final LogInfoActivity activity;

    LogClearClickListener(LogInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The condition 1=1 is true for every row, so the whole table is cleared.
        String sql = "DELETE FROM log_info where 1=1";
        activity.logDao.execSql(sql, null);
        activity.logs.clear();
        activity.adapter.notifyDataSetChanged();
    }
}
