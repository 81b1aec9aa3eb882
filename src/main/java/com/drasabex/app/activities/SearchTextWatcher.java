/*
 * Keeps the clear button and the shown orders of DeliveryOrderActivity in step with the search
 * text. Only afterTextChanged does any work.
 */
package com.drasabex.app.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {

    final DeliveryOrderActivity activity;

    SearchTextWatcher(DeliveryOrderActivity orderActivity) {
        this.activity = orderActivity;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /*
    Empty text restores the full list, otherwise filtering is scheduled
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() == 0) {
            this.activity.clearSearchButton.setVisibility(View.GONE);
            this.activity.displayOrders.clear();
            this.activity.displayOrders.addAll(this.activity.cachedOrders);
            this.activity.orderAdapter.notifyDataSetChanged();
            return;
        }
        this.activity.clearSearchButton.setVisibility(View.VISIBLE);
        // Each non-empty edit posts refreshTask once more, 100 ms later, on the activity's
        // handler. Nothing is removed first, so quick typing queues one run per edit.
        this.activity.handler.postDelayed(this.activity.refreshTask, 100);
    }
}
