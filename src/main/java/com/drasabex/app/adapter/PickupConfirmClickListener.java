/*
 * Handles the pickup-confirm click for one row. It first moves the order's state from 100 or 150
 * to 200. If the order waits on a pickup or delivery sign whose required flag is set, it shows a
 * prompt dialog, and ConfirmDialogHandler selects the row later; otherwise it selects the row at
 * once.
 */
package com.drasabex.app.adapter;

import android.view.View;

import com.drasabex.app.R;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

class PickupConfirmClickListener
        implements android.view.View.OnClickListener {

    final GroupedOrderAdapter adapter;
    final Order order;
    final int position;

    PickupConfirmClickListener(GroupedOrderAdapter adapter, Order order, int position) {
        this.adapter = adapter;
        this.order = order;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (order.getState() == 100 || order.getState() == 150) {
            order.setState(200);
        }

        boolean inputPickupEvent = false;
        boolean inputDeliveryEvent = false;
        // The required flags are compared as strings, so only the exact text "true" counts, and
        // since the status matches only one step, at most one flag is set.
        if (order.getStatus().equals("unPickupSigned") && order.getPickupSignRequired().equals("true")) {
            inputPickupEvent = true;
        }
        if (order.getStatus().equals("unDeliverySigned") && order.getDeliverySignRequired().equals("true")) {
            inputDeliveryEvent = true;
        }
        if (inputPickupEvent || inputDeliveryEvent) {
            String message = null;
            if (inputPickupEvent) {
                message = adapter.context.getString(R.string.prompt_must_pickup_enter);
            } else if (inputDeliveryEvent) {
                message = adapter.context.getString(R.string.prompt_must_delivery_enter);
            }
            DialogUtils.showDialog(adapter.context, 4, adapter.context.getString(R.string.prompt_dl_title_1), message, new ConfirmDialogHandler(this));
        } else {
            // No prompt is needed here, so the row is selected at once with false, where the
            // dialog path passes true.
            adapter.setSelection(adapter.context, position, false);
        }
    }
}
