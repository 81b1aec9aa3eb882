/*
 * Positive-button handler of the delete dialog. It closes the dialog, removes the code at the
 * index captured when the row was bound, and then refreshes the list.
 */
package com.drasabex.app.adapter;

import android.content.DialogInterface;

class ConfirmRemoveListener implements DialogInterface.OnClickListener {
    final OrderCodeAdapter owner;

    final int position;

    ConfirmRemoveListener(OrderCodeAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        this.owner.orderCodes.remove(this.position);
        this.owner.notifyDataSetChanged();
        // Collapses any swiped-open row so that no row is left open after the data changes.
        this.owner.listView.closeOpenedItems();
    }
}
