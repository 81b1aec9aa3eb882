/*
 * Takes the order list from an ApiClient request and syncs it into the receiver's order table by
 * order_id. New orders are inserted and counted, and orders already stored are updated in place.
 * When the count is above zero, the shared intent and notification are pointed at MainActivity
 * with the new-order sound and prompt text. An OrderHolder tagged 909 then goes out on EventBus,
 * and the notification is posted.
 */
package com.drasabex.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drasabex.app.R;
import com.drasabex.app.activities.MainActivity;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

class NewOrderCallback implements ApiClient.Callback {
    final PushReceiver receiver;
    final Intent intent;
    final Context context;
    final Notification notification;
    final NotificationManager notificationManager;

    NewOrderCallback(PushReceiver pushReceiver, Intent intent, Context context, Notification notification, NotificationManager notificationManager) {
        this.receiver = pushReceiver;
        this.intent = intent;
        this.context = context;
        this.notification = notification;
        this.notificationManager = notificationManager;
    }

    @Override
    public void onSuccess(Object obj) {
        // Assumes the payload is an ArrayList of Order; with zero orders nothing further happens.
        List<Order> orders = (ArrayList) obj;
        if (orders.size() > 0) {
            List existing;
            int newCount = 0;
            // Insert orders not stored yet, update the ones already stored
            for (Order order : orders) {
                // Queries by order_id with the id turned into a string selection argument; an
                // empty result means the order is new.
                existing = this.receiver.orderDao.query(null, "order_id=?", new String[]{"" + order.getOrderId()}, null, null, null, null);
                if (existing.size() == 0) {
                    // Orders new to the table get state 100 and count toward newCount.
                    order.setState(100);
                    this.receiver.orderDao.insert(order);
                    newCount++;
                } else {
                    // Existing orders get state 200 and reuse the id of the first matching row, so
                    // update replaces that row.
                    order.setState(200);
                    order.setId(((Order) existing.get(0)).getId());
                    this.receiver.orderDao.update(order);
                }
            }
            if (newCount > 0) {
                this.intent.setClass(this.context, MainActivity.class).addCategory("android.intent.category.LAUNCHER").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.notification.sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.new_order);
                this.notification.contentView.setTextViewText(R.id.content, this.context.getString(R.string.prompt_new_orders));
                // Uses notificationId as the request code; FLAG_CANCEL_CURRENT cancels any earlier
                // PendingIntent with the same code before creating this one.
                this.notification.contentIntent = PendingIntent.getActivity(this.context, this.receiver.notificationId, this.intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // Posts only orders.get(0), which may be an updated order: for [old X, new Y], X
                // is posted.
                EventBus.getDefault().post(new OrderHolder(orders.get(0), 909));
                // notify uses the current notificationId and then increments it, so each batch
                // gets a distinct notification.
                this.notificationManager.notify(this.receiver.notificationId++, this.notification);
            }
        }
    }

    /**
     * Failures are dropped: no storage, no notification.
     */
    @Override
    public void onFailure(Object obj) {
    }
}
