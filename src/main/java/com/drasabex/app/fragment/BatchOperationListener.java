/*
 * Toggles batch mode on the adapter of the shown page, which it gets from fragment.pageAdapter().
 * There are three cases: batch mode on turns off, an empty page shows a prompt, and otherwise
 * batch mode turns on.
 */
package com.drasabex.app.fragment;

import android.view.View;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.activities.MainTabActivity;
import com.drasabex.app.adapter.GroupedOrderAdapter;

/**
 * The batch label of the order tab: it turns the shown page's list into batch mode with the
 * "取消" label and the upload bar, and a second tap leaves batch mode again.
 */
class BatchOperationListener implements View.OnClickListener {
    final OrderFragment fragment;

    BatchOperationListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GroupedOrderAdapter adapter = fragment.pageAdapter();
        // Leaving batch mode gives the label and bar back to fragment.refreshBatchButton, the same
        // call CancelOperationListener makes after collecting the ticked orders.
        if (adapter.isBatchMode()) {
            adapter.setBatchMode(false);
            fragment.refreshBatchButton();
        } else if (adapter.getCount() == 0) {
            // The prompts are indexed by fragment.currentPage, so pages 0, 1 and 2 show the
            // un-pickup, executing and warehouse prompts; currentPage must stay within 0 to 2.
            int[] prompts = {R.string.prompt_no_un_pickup_order, R.string.prompt_no_un_executing_order,
                    R.string.prompt_no_un_warehouse_order};
            Toast.makeText(fragment.mainActivity, prompts[fragment.currentPage], Toast.LENGTH_SHORT).show();
            // Returning early skips notifyDataSetChanged, because the list has not changed.
            return;
        } else {
            adapter.setBatchMode(true);
            // tabWidget is a static field on MainTabActivity, so it is hidden without going
            // through fragment.mainActivity.
            MainTabActivity.tabWidget.setVisibility(View.GONE);
            fragment.mainActivity.uploadEventLayout.setVisibility(View.VISIBLE);
            fragment.mainActivity.batchText.setText("取消");
        }
        adapter.notifyDataSetChanged();
    }
}
