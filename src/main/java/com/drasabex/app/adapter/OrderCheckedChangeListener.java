package com.drasabex.app.adapter;

import android.widget.CompoundButton;

import com.drasabex.app.activities.MainActivity;
import com.drasabex.app.activities.MainTabActivity;
import com.drasabex.app.entity.Order;
import com.drasabex.app.fragment.OrderFragment;

class OrderCheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener {

    final GroupedOrderAdapter adapter;

    final Order order;

    OrderCheckedChangeListener(GroupedOrderAdapter adapter, Order order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Orders with no select group ignore check changes, so the box toggles without updating
        // the selection of the host screen (MainActivity, or the older MainTabActivity's pages).
        if (order.getGroupId() != null) {
            if (adapter.context instanceof MainTabActivity) {
                OrderFragment.setOrdersChecked(order, isChecked);
            } else {
                MainActivity.setOrderSelection(order, isChecked);
            }
        }
    }
}
