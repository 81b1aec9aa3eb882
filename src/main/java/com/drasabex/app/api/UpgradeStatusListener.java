/*
 * Relays the start and stop of an UpdateChecker download as local broadcasts with the action
 * UPGRADE_STATUS_BROADCAST, so receivers inside the app can track the download's state.
 */
package com.drasabex.app.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class UpgradeStatusListener implements UpdateChecker.UpgradeListener
{
    final UpdateChecker manager;

    UpgradeStatusListener(UpdateChecker manager) {
        this.manager = manager;
    }

    @Override
    public void onUpgradeStopped()
    {
        Intent intent = new Intent("UPGRADE_STATUS_BROADCAST");
        // UPGRADE_STATUS is 0 on stop and 1 on start; any receiver must read the same key and
        // values.
        intent.putExtra("UPGRADE_STATUS", 0);
        LocalBroadcastManager.getInstance(manager.context).sendBroadcast(intent);
    }

    @Override
    public void onUpgradeStarted()
    {
        Intent intent = new Intent("UPGRADE_STATUS_BROADCAST");
        intent.putExtra("UPGRADE_STATUS", 1);
        LocalBroadcastManager.getInstance(manager.context).sendBroadcast(intent);
    }
}
