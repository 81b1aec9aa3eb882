/*
 * Receives the result of an upgrade check. When the server's version code is above currentVersion
 * it asks the user whether to upgrade: confirming passes the Upgrade to UpgradeConfirmListener,
 * cancelling only dismisses. An equal or lower version sends UpdateChecker.NO_UPGRADE to the given
 * Handler. A "disconnected" failure opens a dialog backed by LogoutHandler; other failures show
 * nothing.
 */
package com.drasabex.app.api;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.Upgrade;
import com.drasabex.app.widgets.DialogUtils;

class UpgradeCheckCallback implements ApiClient.ResultCallback {
    final UpdateChecker manager;
    final int currentVersion;
    final Context context;
    final Handler handler;

    UpgradeCheckCallback(UpdateChecker manager, int currentVersion,
                         Context context, Handler handler) {
        this.manager = manager;
        this.currentVersion = currentVersion;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object obj) {
        // A null result shows no dialog and sends no message.
        if (obj != null) {
            Upgrade info = (Upgrade) obj;
            // Plain integer compare: with currentVersion 12, a server version of 13 prompts, while
            // 12 or 11 do not.
            if (info.getVersion() > currentVersion) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.prompt_dl_zzqs_upgrade)
                        .setMessage(R.string.prompt_dl_confirm_upgrade)
                        .setPositiveButton(R.string.prompt_dl_upgrade_yes, new UpgradeConfirmListener(this, info))
                        .setNegativeButton(R.string.cancel, new DismissClickListener(this));
                builder.create().show();
            } else {
                handler.sendEmptyMessage(UpdateChecker.NO_UPGRADE);
            }
        }
    }

    @Override
    public void onFailure(Object obj) {
        if (obj.toString().equals("disconnected")) {
            // The dialog is attached to the application's current activity, while its texts come
            // from the resources of context.
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4,
                    context.getResources().getString(R.string.prompt_dl_other_equipment_login_title),
                    context.getResources().getString(R.string.prompt_dl_other_equipment_login_msg), new LogoutHandler(this));
        }
    }
}
