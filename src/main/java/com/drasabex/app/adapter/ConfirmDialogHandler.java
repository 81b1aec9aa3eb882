/*
 * Handles messages from the dialog that PickupConfirmClickListener shows, and on code 100 selects
 * that listener's row, passing true as the third argument.
 */
package com.drasabex.app.adapter;

import android.os.Handler;
import android.os.Message;

class ConfirmDialogHandler extends Handler {

    final PickupConfirmClickListener parent;

    ConfirmDialogHandler(PickupConfirmClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 100) {
            parent.adapter.setSelection(parent.adapter.context, parent.position, true);
        }
    }
}
