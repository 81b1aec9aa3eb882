/*
 * Given to the dialog that UpgradeCheckCallback shows on a "disconnected" failure. Any message it
 * receives logs the account out, closes the app's activities and opens LoginActivity.
 */
package com.drasabex.app.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.activities.LoginActivity;
import com.drasabex.app.app.ZZQSApplication;

class LogoutHandler extends Handler {
    final UpgradeCheckCallback owner;

    LogoutHandler(UpgradeCheckCallback owner) {
        this.owner = owner;
    }

    // Account was logged in elsewhere: log out and return to the login screen.
    @Override
    public void handleMessage(Message msg) {
        ZZQSApplication.getInstance().logout(owner.context);
        // Runs after logout. The login screen is then started from owner.context, the context the
        // upgrade check was built with.
        ZZQSApplication.getInstance().finishAllActivities();
        owner.context.startActivity(new Intent(owner.context, LoginActivity.class));
    }
}
