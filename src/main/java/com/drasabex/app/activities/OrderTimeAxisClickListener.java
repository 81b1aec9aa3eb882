/*
 * On click, opens OrderTimeAxisActivity with the details activity's order placed in the intent
 * extra "order". The intent is built with the application context.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.view.View;

class OrderTimeAxisClickListener implements View.OnClickListener {
	final OrderDetailsActivity activity;
	OrderTimeAxisClickListener(OrderDetailsActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.getApplicationContext(),
				OrderTimeAxisActivity.class);
		intent.putExtra("order", activity.order);
		activity.startActivity(intent);
	}

}
