/*
 * Merges a batch of orders into the shared current order and drives the batch-specific screens for
 * them. On creation, the status and required sign/photo flags of every order in the batch are
 * folded into currentOrder. That order is then shown in place of the single-order detail views,
 * with a clickable list of the batch orders below it. The two event starters launch the batch
 * upload screens. Each one passes the current order id, the ids of every batch order and a "mold"
 * string chosen from the merged status.
 */
package com.drasabex.app.activities.OrderOperation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.adapter.OrderAdapter;
import com.drasabex.app.activities.UploadEvent.BatchEntranceAndMidwayEventActivity;
import com.drasabex.app.activities.UploadEvent.BatchPickAndDeliveryEventActivity;
import com.drasabex.app.entity.Order;

import java.util.ArrayList;

public class BatchOperationActivity extends BaseOperationActivity {

    private OrderAdapter ordersAdapter;

    TextView ordersNumberView;
    ListView ordersList;
    RelativeLayout ordersLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupOrders();
    }

    private void setupOrders() {
        // Merge the state and the "true" flags of all batch orders into the current order
        for (Order item : orders) {
            // Status checks run in list order, so the last order with an unPickuped or
            // unDeliveried status decides. For example, statuses [unPickuped, unDeliveried] leave
            // currentOrder unDeliveried, and orders with neither status leave it unchanged.
            if (item.getStatus().equals("unPickuped")) {
                currentOrder.setStatus("unPickuped");
            } else if (item.getStatus().equals("unDeliveried")) {
                currentOrder.setStatus("unDeliveried");
            }
            // Flags only ever move to "true": one order needing a pickup signature makes the whole
            // batch need it, and no order here can clear a flag already set.
            if (item.getPickupSignRequired().equals("true")) {
                currentOrder.setPickupSignRequired("true");
            }
            if (item.getPickupPhotoRequired().equals("true")) {
                currentOrder.setPickupPhotoRequired("true");
            }
            if (item.getDeliverySignRequired().equals("true")) {
                currentOrder.setDeliverySignRequired("true");
            }
            if (item.getDeliveryPhotoRequired().equals("true")) {
                currentOrder.setDeliveryPhotoRequired("true");
            }
            // Unlike the flags above, this rewrites the state of the batch order itself rather
            // than currentOrder.
            if (item.getState() == 100) {
                item.setState(200);
            }
        }

        // Called after the merge so showOrder receives the combined status and flags.
        showOrder(currentOrder);

        orderDetailView.setVisibility(View.GONE);
        orderExtraView.setVisibility(View.GONE);

        // 显示订单信息
        RelativeLayout orders_info = (RelativeLayout) inflater.inflate(
                R.layout.view_batch_orders, null);

        contentLayout.addView(orders_info);

        ordersNumberView = (TextView) findViewById(R.id.orders_number);
        ordersList = (ListView) findViewById(R.id.orders);
        ordersLayout = (RelativeLayout) findViewById(R.id.rl_orders);
        ordersLayout.setOnClickListener(this);

        // Counts every order in the batch; for example, three orders give the suffix 共3单.
        ordersNumberView.setText("..." + "共" + orders.size() + "单");
        ordersList.setOnItemClickListener(new OrderItemClickListener(this));
        ordersAdapter = new OrderAdapter(this, orders);
        ordersList.setAdapter(ordersAdapter);
    }


    @Override
    public void startPickAndDeliveryEvent() {
        Intent pickandDeliveryEvent = new Intent(getApplicationContext(),
                BatchPickAndDeliveryEventActivity.class);
        pickandDeliveryEvent.putExtra("order_id", currentOrder.getOrderId());
        // Both pickup statuses route to the pickup flow; every other status, including
        // unDeliveried, falls to delivery.
        if(currentOrder.getStatus().equals("unPickupSigned") || currentOrder.getStatus().equals("unPickuped")) {
            pickandDeliveryEvent.putExtra("mold", "pickup");
        } else {
            pickandDeliveryEvent.putExtra("mold", "delivery");
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (Order item : orders) {
            ids.add(item.getOrderId());
        }
        pickandDeliveryEvent.putStringArrayListExtra("order_ids", ids);
        startActivity(pickandDeliveryEvent);
    }

    @Override
    public void startEntranceOrMidwayEvent(int mold) {
        Intent entranceAndMidwayEvent = null;
        if (mold == 1) {//入户
            // Entering is allowed only while a sign step is pending; otherwise a toast is shown
            // and no screen starts.
            if (currentOrder.getStatus().equals("unPickupSigned") || currentOrder.getStatus().equals("unDeliverySigned")) {
                entranceAndMidwayEvent = new Intent(this,
                        BatchEntranceAndMidwayEventActivity.class);
                entranceAndMidwayEvent.putExtra("order_id", currentOrder.getOrderId());

                ArrayList<String> ids = new ArrayList<String>();
                for (Order item : orders) {
                    ids.add(item.getOrderId());
                }
                entranceAndMidwayEvent.putStringArrayListExtra("order_ids", ids);
                // The outer check guarantees that one of these two branches matches.
                if (currentOrder.getStatus().equals("unPickupSigned")) {
                    entranceAndMidwayEvent.putExtra("mold", "pickupSign");
                } else if (currentOrder.getStatus().equals("unDeliverySigned")) {
                    entranceAndMidwayEvent.putExtra("mold", "deliverySign");
                }
            } else {
                Toast.makeText(this, R.string.prompt_unable_repeat_enter, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (mold == 2) {//中途
            // The midway flow skips the status check and starts for any current status.
            entranceAndMidwayEvent = new Intent(getApplicationContext(), BatchEntranceAndMidwayEventActivity.class);
            entranceAndMidwayEvent.putExtra("order_id", currentOrder.getOrderId());
            ArrayList<String> ids = new ArrayList<String>();
            for (Order item : orders) {
                ids.add(item.getOrderId());
            }
            entranceAndMidwayEvent.putStringArrayListExtra("order_ids", ids);
            entranceAndMidwayEvent.putExtra("mold", "halfway");
        }
        startActivity(entranceAndMidwayEvent);
    }

}
