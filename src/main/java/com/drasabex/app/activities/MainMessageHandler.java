/*
 * Routes MainActivity messages by their what code. Code 102 confirms the Order in msg.obj, 101
 * reloads the warehouse list and 100 the unpickup list. Code 99 shows a notice naming the deleted
 * order numbers in msg.obj, and 98 reloads both the unpickup and executing lists.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

class MainMessageHandler extends Handler {

    final MainActivity activity;

    MainMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 102:
                activity.confirmOrder((Order) msg.obj);
                break;
            // OrderConfirmCallback and OrderChangeCallback send 100 for the "driver" role and 101
            // for any other role.
            case 101:
                MainActivity.warehouseFragment.loadOrders();
                break;
            case 100:
                MainActivity.unPickupFragment.loadOrders();
                break;
            // Sent by OrderSyncThread with a comma-joined list such as "A1,B2" when stored orders
            // turn invaild.
            case 99:
                String orderNo = msg.obj.toString();
                DialogUtils.showDialog(activity, 4, "提示","运单" + orderNo + "已被删除", null);
                break;
            case 98:
                MainActivity.unPickupFragment.loadOrders();
                MainActivity.executingFragment.loadOrders();
                break;
        }
    }
}
