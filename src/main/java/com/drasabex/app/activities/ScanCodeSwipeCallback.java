/*
 * When a row is swiped, asks the scan-code activity's list view to close its opened items.
 */
package com.drasabex.app.activities;

import com.drasabex.app.widgets.swipelistview.SwipeItemCallback;

class ScanCodeSwipeCallback extends SwipeItemCallback {
	final ScanCodeListActivity activity;

	ScanCodeSwipeCallback(ScanCodeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwipe() {
		activity.listView.closeOpenedItems();
	}
}
