/*
 * Shows a list of orders handed over in the launching intent, under a fixed title. A back control
 * finishes the activity, and item clicks go to OrderItemClickListener.
 */
package com.drasabex.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.adapter.OrderAdapter;
import com.drasabex.app.entity.Order;

import java.util.List;

public class OrdersActivity extends BaseActivity {

	TextView titleText;
	ListView ordersList;

	List<Order> orders = null;
	Order selectedOrder;

	private OrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_waybills);

		// The intent must carry extras with a parcelable list under the key orders; getExtras
		// returns null when there are no extras, which would throw here.
		orders = getIntent().getExtras().getParcelableArrayList("orders");
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.head_title);
		ordersList = (ListView) findViewById(R.id.orders);

		titleText.setText("批量运单详情");
		adapter = new OrderAdapter(OrdersActivity.this, orders);
		ordersList.setAdapter(adapter);

		// 返回
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		ordersList.setOnItemClickListener(new OrderItemClickListener(this));
	}
	
}
