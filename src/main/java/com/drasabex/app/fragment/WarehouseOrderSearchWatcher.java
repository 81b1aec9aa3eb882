/*
 * A TextWatcher on the warehouse search box that works only in afterTextChanged. Empty text
 * restores allOrders right away; any other text shows the clear button and posts the fragment's
 * shared searchTask.
 */
package com.drasabex.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class WarehouseOrderSearchWatcher implements TextWatcher {

	final WarehouseOrderFragment fragment;

	WarehouseOrderSearchWatcher(WarehouseOrderFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * This callback and beforeTextChanged are left empty; all work happens after the edit.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// An empty query restores the full list at once, without posting a search.
		if (editable.length() == 0) {
			// The clear button's visibility follows the box: it is hidden when the box is empty
			// and shown when it has text.
			fragment.clearButton.setVisibility(View.GONE);
			fragment.displayedOrders.clear();
			fragment.displayedOrders.addAll(fragment.allOrders);
			fragment.adapter.notifyDataSetChanged();
		} else {
			fragment.clearButton.setVisibility(View.VISIBLE);
			// The filter runs 100 ms later on the fragment's handler. Each run reads the box's
			// current text, so earlier posts still filter by the latest input.
			fragment.handler.postDelayed(fragment.searchTask, 100);
		}
	}
}
