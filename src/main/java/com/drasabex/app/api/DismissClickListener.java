/*
 * Dialog button listener that only dismisses its dialog; the upgrade prompt uses it for the cancel
 * button.
 */
package com.drasabex.app.api;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final UpgradeCheckCallback owner;

    DismissClickListener(UpgradeCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
