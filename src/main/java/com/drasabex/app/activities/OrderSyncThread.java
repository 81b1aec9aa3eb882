package com.drasabex.app.activities;

import android.os.Message;

import com.drasabex.app.entity.EventCode;
import com.drasabex.app.entity.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges server orders into the local table. Afterwards it tells the main handler which orders
 * were deleted (99) and asks for a list refresh (98).
 */
class OrderSyncThread extends Thread {

    final OrderSyncCallback callback;
    final List temps;

    OrderSyncThread(OrderSyncCallback callback, List temps) {
        this.callback = callback;
        this.temps = temps;
    }

    @Override
    public void run() {
        super.run();

        List validOrders = new ArrayList();
        // Obtained up front, but sent only if at least one order was newly deleted.
        Message message = callback.activity.handler.obtainMessage();
        StringBuffer orderNotices = new StringBuffer();

        List<Order> replaces = new ArrayList();
        List<Order> newOrders = new ArrayList();
        for (Object obj : temps) {
            Order order = (Order) obj;
            List<Order> existedOrders = callback.orderDao.query(null, "order_id=?", new String[]{"" + order.getOrderId()}, null, null, null, null);
            // Unknown orders are inserted unless they are already invalid.
            if (existedOrders == null || existedOrders.size() == 0) {
                if (!order.getValidity().equals("invaild")) {
                    if (order.getValidity().equals("unPickupSigned") || order.getValidity().equals("unPickuped")) {
                        //运单状态设置为待交接
                        order.setStatusCode(100);
                    }
                    //添加运单到TABLE，更新为最新一条记录
                    newOrders.add(order);
                    //获取到待完成运单信息
                    validOrders.add(order);
                }
            } else {
                // Known orders keep their local remark and status code, and the server's fields
                // replace the rest.
                order.setRemark(existedOrders.get(0).getRemark());
                order.setStatusCode(existedOrders.get(0).getStatusCode());
                replaces.add(order);

                // Notifies only on a change from valid to invalid, so already deleted orders are
                // not reported again.
                if (!(existedOrders.get(0).getValidity()).equals("invaild") && order.getValidity().equals("invaild")) {
                    //发送订单已删除事件
                    de.greenrobot.event.EventBus.getDefault().e(new EventCode.OrderHolder(order, 906));
                    message.what = 99;
                    orderNotices.append(order.getOrderNo() + ",");
                }
            }
        }

        callback.orderDao.saveAll(newOrders);
        callback.orderDao.updateAll(replaces);
        //对已删除运单发送通知
        if (orderNotices.length() > 0) {
            //设置提示内容，去掉末尾的逗号
            message.obj = orderNotices.toString().substring(0, orderNotices.length() - 1);
            callback.activity.handler.sendMessage(message);
        }
        // 98 is always sent after the saves, so the lists reload the stored data.
        callback.activity.handler.sendEmptyMessage(98);
    }
}
