/*
 * Saves a fetched order list into the local order table off the main thread. Every order is set to
 * state 200 and looked up by order_id. It then goes into an update list, carrying the local row
 * id, or into an insert list. Both lists are written in bulk, and then empty message 0 goes to the
 * callback's handler. Stored orders with status "invaild" also raise a dialog on the UI thread.
 */
package com.drasabex.app.activities;

import com.drasabex.app.R;
import com.drasabex.app.entity.Order;
import com.drasabex.app.widgets.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SyncOrdersThread extends Thread {
    final DeliveryOrderLoadCallback callback;
    final List orders;

    SyncOrdersThread(DeliveryOrderLoadCallback orderLoadCallback, List list) {
        this.callback = orderLoadCallback;
        this.orders = list;
    }

    public void run() {
        super.run();
        List orderToUpdate = new ArrayList();
        List orderToSave = new ArrayList();
        Iterator it = this.orders.iterator();
        while (it.hasNext()) {
            List query;
            Order order = (Order) it.next();
            order.setState(200);
            query = this.callback.activity.orderDao.query(null, "order_id=?", new String[]{order.getOrderId() + ""}, null, null, null, null);
            if (query == null || query.size() == 0) {
                orderToSave.add(order);
            } else {
                order.setId(((Order) query.get(0)).getId());
                orderToUpdate.add(order);
                // Only orders already stored are checked here; a new order with this status is
                // simply inserted. Each such order shows its own dialog.
                if (order.getStatus().equals("invaild")) {
                    /*
                    The order has been deleted, i.e. its status is set to invalid; the dialog is
                    shown on the main thread
                     */
                    final String waybillNumber = order.getWaybillNumber();
                    this.callback.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            DialogUtils.showDialog(callback.activity, 4,
                                    callback.activity.getString(R.string.prompt_dl_title_1),
                                    "运单" + waybillNumber + "已被删除",
                                    new DeletedOrderHandler(SyncOrdersThread.this));
                        }
                    });
                }
            }
        }
        // Updates are written before inserts, and the handler message follows both writes.
        this.callback.activity.orderDao.updateAll(orderToUpdate);
        this.callback.activity.orderDao.insertAll(orderToSave);
        this.callback.handler.sendEmptyMessage(0);
    }
}
