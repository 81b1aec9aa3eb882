/*
 * Clicking the clear icon empties the search box, hides the icon and refills displayedOrders with
 * every order in allOrders before the adapter redraws.
 */
package com.drasabex.app.fragment;

import android.view.View;

class UnPickupOrderClearListener implements View.OnClickListener {

	final UnPickupOrderFragment fragment;

	UnPickupOrderClearListener(UnPickupOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.searchEdit.setText("");
		this.fragment.clearButton.setVisibility(View.GONE);
		this.fragment.displayedOrders.clear();
		this.fragment.displayedOrders.addAll(this.fragment.allOrders);
		this.fragment.adapter.notifyDataSetChanged();
	}
}
