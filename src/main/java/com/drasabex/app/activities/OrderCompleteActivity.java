/*
 * Confirmation screen shown after an order, displaying its serial number from the Parcelable under
 * "order". The details button passes the same order on to OrderDetailsActivity, while back and
 * back-to-list both just finish.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.entity.Order;

public class OrderCompleteActivity extends BaseActivity implements View.OnClickListener {
	Button waybillDetailsButton;
	Button backToListButton;
	TextView serialNoView;
	TextView backView;
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_complete_order);
		initViews();
	}

	private void initViews() {
		// The launching intent must carry this extra; without it order is null and the getSerialNo
		// call below throws.
		order = getIntent().getParcelableExtra("order");
		backView = (TextView) findViewById(R.id.head_back);
		backView.setOnClickListener(this);
		waybillDetailsButton = (Button) findViewById(R.id.waybill_details);
		waybillDetailsButton.setOnClickListener(this);
		backToListButton = (Button) findViewById(R.id.back_to_list);
		backToListButton.setOnClickListener(this);
		serialNoView = (TextView) findViewById(R.id.serialNo);
		serialNoView.setText(order.getSerialNo());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waybill_details:
			Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
			// Uses the same "order" key that was read above, so OrderDetailsActivity receives the
			// order through its intent.
			intent.putExtra("order", order);
			startActivity(intent);
			break;
		case R.id.head_back:
		case R.id.back_to_list:
			finish();
			break;
		}
	}
}
