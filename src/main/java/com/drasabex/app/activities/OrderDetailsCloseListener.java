/*
 * Finishes the order details activity it holds when the attached view is clicked.
 */
package com.drasabex.app.activities;

import android.view.View;

class OrderDetailsCloseListener implements View.OnClickListener{
	final OrderDetailsActivity activity;
	OrderDetailsCloseListener(OrderDetailsActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
