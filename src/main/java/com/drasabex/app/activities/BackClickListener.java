/*
 * Click listener that finishes the DeliveryOrderActivity it holds, which closes that screen
 * whichever view was clicked.
 */
package com.drasabex.app.activities;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final DeliveryOrderActivity activity;

    BackClickListener(DeliveryOrderActivity orderActivity) {
        this.activity = orderActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
