/*
 * Closes the order time-axis screen it holds by calling finish() when the attached view is
 * clicked.
 */
package com.drasabex.app.activities;

import android.view.View;

class OrderTimeAxisCloseListener  implements android.view.View.OnClickListener {
	final OrderTimeAxisActivity activity;
	OrderTimeAxisCloseListener(OrderTimeAxisActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
