/*
 * Negative-button handler for the order code delete dialog; it only closes the dialog and leaves
 * the list unchanged.
 */
package com.drasabex.app.adapter;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final OrderCodeAdapter owner;

    CancelClickListener(OrderCodeAdapter owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
