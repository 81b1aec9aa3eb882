/*
 * Drives the un-picked list's filter from the search box; the before and on-change callbacks are
 * empty.
 */
package com.drasabex.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UnPickupOrderSearchWatcher implements TextWatcher {

	final UnPickupOrderFragment fragment;

	UnPickupOrderSearchWatcher(UnPickupOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Clearing the box restores allOrders immediately; any other text shows the clear icon and
		// schedules searchTask on the handler 100 ms out. A posted Runnable skips handleMessage,
		// so filtering never causes a database reload.
		if (editable.length() == 0) {
			this.fragment.clearButton.setVisibility(View.GONE);
			this.fragment.displayedOrders.clear();
			this.fragment.displayedOrders.addAll(this.fragment.allOrders);
			this.fragment.adapter.notifyDataSetChanged();
		} else {
			this.fragment.clearButton.setVisibility(View.VISIBLE);
			this.fragment.handler.postDelayed(this.fragment.searchTask, 100);
		}
	}
}
