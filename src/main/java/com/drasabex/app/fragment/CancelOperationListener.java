/*
 * Collects the shown page's orders whose id maps to Boolean.TRUE in adapter.checkedMap, ends batch
 * mode, and then compares their addresses. Page 0 compares pickup addresses and every other page
 * compares delivery addresses. If all match, the orders open directly; otherwise
 * fragment.showMismatchDialog asks first, and BatchConfirmListener opens them on OK.
 */
package com.drasabex.app.fragment;

import android.view.View;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.adapter.GroupedOrderAdapter;
import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload bar's button in batch mode: the ticked orders of the shown page leave batch mode and
 * go to the batch operation screen, after a confirmation when their addresses differ.
 */
class CancelOperationListener implements View.OnClickListener {
    final OrderFragment fragment;

    CancelOperationListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GroupedOrderAdapter adapter = fragment.pageAdapter();
        List<Order> chosen = new ArrayList<Order>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Order order = (Order) adapter.getItem(i);
            // Boolean.TRUE.equals treats an id missing from the map, or mapped to null, as
            // unticked.
            if (Boolean.TRUE.equals(adapter.checkedMap.get(order.getId()))) {
                chosen.add(order);
            }
        }
        // With nothing ticked, the method returns before setBatchMode(false), so the page stays in
        // batch mode.
        if (chosen.isEmpty()) {
            Toast.makeText(fragment.mainActivity, R.string.prompt_no_choice_order, Toast.LENGTH_SHORT).show();
            return;
        }
        // Batch mode ends before the address check, so it is already off whether the dialog or the
        // operation screen comes next.
        adapter.setBatchMode(false);
        fragment.refreshBatchButton();
        // The first chosen order sets the reference address. For example, on page 0 with pickup
        // addresses "X", "X", "Y", the third order differs and the dialog opens.
        String first = fragment.currentPage == 0 ? chosen.get(0).getPickupAddress() : chosen.get(0).getDeliveryAddress();
        for (Order order : chosen) {
            String address = fragment.currentPage == 0 ? order.getPickupAddress() : order.getDeliveryAddress();
            // String.valueOf turns null into "null", so two null addresses count as equal, while a
            // null next to a real address counts as different.
            if (!String.valueOf(first).equals(String.valueOf(address))) {
                // The dialog gets the whole chosen list, not only the orders that differ.
                fragment.showMismatchDialog(fragment.getString(R.string.view_tv_address), chosen);
                return;
            }
        }
        fragment.openOrdersOperation(chosen);
    }
}
