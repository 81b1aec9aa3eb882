/*
 * Clicking the clear icon empties the search box, hides the icon and puts every order from
 * allOrders back into the shown list before redrawing it.
 */
package com.drasabex.app.fragment;

import android.view.View;

class ExecutingOrderClearListener implements View.OnClickListener {

	final ExecutingOrderFragment fragment;

	ExecutingOrderClearListener(ExecutingOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.searchEdit.setText("");
		fragment.clearButton.setVisibility(View.GONE);
		fragment.displayedOrders.clear();
		fragment.displayedOrders.addAll(fragment.allOrders);
		fragment.adapter.notifyDataSetChanged();
	}
}
