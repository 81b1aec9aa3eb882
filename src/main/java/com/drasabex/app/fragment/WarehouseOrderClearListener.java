/*
 * The clear button of the warehouse search: it empties the box, hides itself and puts every order
 * from allOrders back into displayedOrders.
 */
package com.drasabex.app.fragment;

import android.view.View;

class WarehouseOrderClearListener implements View.OnClickListener {

	final WarehouseOrderFragment fragment;

	WarehouseOrderClearListener(WarehouseOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Setting empty text also fires the search watcher; the reset below then repopulates the
		// list directly.
		fragment.searchEdit.setText("");
		fragment.clearButton.setVisibility(View.GONE);
		// displayedOrders is changed in place rather than replaced, so existing references to that
		// list stay valid.
		fragment.displayedOrders.clear();
		fragment.displayedOrders.addAll(fragment.allOrders);
		fragment.adapter.notifyDataSetChanged();
	}
}
