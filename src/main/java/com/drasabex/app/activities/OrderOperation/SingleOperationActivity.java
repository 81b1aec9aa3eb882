/*
 * Opens the next screens for one order, passing its server id as "order_id" and a "mold" string
 * chosen from currentOrder's status.
 */
package com.drasabex.app.activities.OrderOperation;

import android.content.Intent;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.activities.UploadEvent.SingleEntranceAndMidwayEventActivity;
import com.drasabex.app.activities.UploadEvent.SinglePickAndDeliveryEventActivity;

/**
 * Works one order (extra "order_id", the server's id).
 */
public class SingleOperationActivity extends BaseOperationActivity {

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first start the orders are read twice
        // before they are shown.
        super.onResume();
        // An event done on the next screen moves the order on: show its new status.
        loadOrders();
        showOrder(currentOrder);
    }

    @Override
    public void startPickAndDeliveryEvent() {
        Intent intent = new Intent(getApplicationContext(), SinglePickAndDeliveryEventActivity.class);
        intent.putExtra("order_id", currentOrder.getOrderId());
        boolean pickup = currentOrder.getStatus().equals("unPickupSigned") || currentOrder.getStatus().equals("unPickuped");
        // Example: status "unPickuped" sends "pickup", and "unDeliverySigned" or any other status
        // sends "delivery".
        intent.putExtra("mold", pickup ? "pickup" : "delivery");
        startActivity(intent);
    }

    @Override
    public void startEntranceOrMidwayEvent(int mold) {
        Intent intent = new Intent(getApplicationContext(), SingleEntranceAndMidwayEventActivity.class);
        intent.putExtra("order_id", currentOrder.getOrderId());
        // The midway event is allowed in any status. The entrance is allowed only in the two
        // signed statuses; otherwise a toast shows and no screen opens.
        if (mold == 2) {
            intent.putExtra("mold", "halfway");
        } else if (currentOrder.getStatus().equals("unPickupSigned")) {
            intent.putExtra("mold", "pickupSign");
        } else if (currentOrder.getStatus().equals("unDeliverySigned")) {
            intent.putExtra("mold", "deliverySign");
        } else {
            Toast.makeText(this, R.string.prompt_unable_repeat_enter, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent);
    }
}
