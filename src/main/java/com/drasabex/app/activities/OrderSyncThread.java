/*
 * Background merge of synced orders into the local table. Unknown orders that are not invaild are
 * inserted, and those in unPickupSigned or unPickuped get state 100. Known orders overwrite the
 * stored row but keep its id, remark and state. Orders that have just turned invaild are posted on
 * EventBus and gathered into one 99 notice, and message 98 is then sent to reload the lists.
 */
package com.drasabex.app.activities;

import android.os.Message;

import com.drasabex.app.entity.OrderHolder;
import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.List;

class OrderSyncThread extends Thread {

    final OrderSyncCallback callback;
    final List orders;

    OrderSyncThread(OrderSyncCallback callback, List orders) {
        this.callback = callback;
        this.orders = orders;
    }

    @Override
    public void run() {
        super.run();

        List validOrders = new ArrayList();
        // The message is obtained up front but sent only when a deletion was found. Whenever it is
        // sent, its what is therefore 99.
        Message message = callback.activity.handler.obtainMessage();
        StringBuffer orderNotices = new StringBuffer();

        List<Order> replaces = new ArrayList();
        List<Order> newOrders = new ArrayList();
        for (Object obj : orders) {
            Order order = (Order) obj;
            List<Order> existedOrders = callback.orderDao.query(null, "order_id=?", new String[]{"" + order.getOrderId()}, null, null, null, null);
            // A new order already in invaild status is skipped entirely.
            if (existedOrders == null || existedOrders.size() == 0) {
                if (!order.getStatus().equals("invaild")) {
                    if (order.getStatus().equals("unPickupSigned") || order.getStatus().equals("unPickuped")) {
                        //运单状态设置为待交接
                        order.setState(100);
                    }
                    //添加运单到TABLE，更新为最新一条记录
                    newOrders.add(order);
                    //获取到待完成运单信息
                    validOrders.add(order);
                }
            } else {
                // The local id is kept so that updateAll overwrites that row. The stored remark
                // and state are carried over as well.
                order.setId(existedOrders.get(0).getId());
                order.setRemark(existedOrders.get(0).getRemark());
                order.setState(existedOrders.get(0).getState());
                replaces.add(order);

                // Only a change from a stored non-invaild status to invaild counts. An order
                // already stored as invaild does not raise the notice again.
                if (!(existedOrders.get(0).getStatus()).equals("invaild") && order.getStatus().equals("invaild")) {
                    //发送订单已删除事件
                    de.greenrobot.event.EventBus.getDefault().post(new OrderHolder(order, 906));
                    message.what = 99;
                    orderNotices.append(order.getSerialNo() + ",");
                }
            }
        }

        // All writes happen after the loop, in one insertAll and one updateAll.
        callback.orderDao.insertAll(newOrders);
        callback.orderDao.updateAll(replaces);
        //对已删除运单发送通知
        if (orderNotices.length() > 0) {
            //设置提示内容，去掉末尾的逗号
            message.obj = orderNotices.toString().substring(0, orderNotices.length() - 1);
            callback.activity.handler.sendMessage(message);
        }
        // Sent whether or not anything changed, so the unpickup and executing lists reload after
        // every merge.
        callback.activity.handler.sendEmptyMessage(98);
    }
}
