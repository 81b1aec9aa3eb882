/*
 * Remove-button handler for an order code row; it asks the adapter to show the delete confirmation
 * for the position it captured.
 */
package com.drasabex.app.adapter;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
    final OrderCodeAdapter owner;

    final int position;

    RemoveClickListener(OrderCodeAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public void onClick(View v) {
        this.owner.showDeleteDialog(this.position);
    }
}
