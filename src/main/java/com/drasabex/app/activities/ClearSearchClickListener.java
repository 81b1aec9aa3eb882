/*
 * Click listener for the search clear button. It empties the search field, hides the button,
 * refills displayOrders from cachedOrders and then tells the adapter.
 */
package com.drasabex.app.activities;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final DeliveryOrderActivity activity;

    ClearSearchClickListener(DeliveryOrderActivity orderActivity) {
        this.activity = orderActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.searchEdit.setText("");
        // The query is cleared and every cached order is shown again.
        this.activity.clearSearchButton.setVisibility(View.GONE);
        this.activity.displayOrders.clear();
        this.activity.displayOrders.addAll(this.activity.cachedOrders);
        // Without this notify the list view keeps drawing the filtered rows.
        this.activity.orderAdapter.notifyDataSetChanged();
    }
}
