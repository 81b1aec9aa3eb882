/*
 * Turns push-service broadcasts into app actions. onReceive reads the command from the extras. A
 * client id is kept in deviceId and, for a logged-in user whose stored id differs, sent to the
 * server. A message payload is decoded as UTF-8 JSON and passed to onMessage, which branches on
 * the message type. Order changes fetch the orders again through ApiClient, with a callback that
 * carries a fresh notification and the manager. Company invitations are broadcast locally, posted
 * on the EventBus and notified, and a logout shows a dialog on the current activity.
 */
package com.drasabex.app.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.drasabex.app.R;
import com.drasabex.app.activities.PushTokenCallback;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao.GenericDao;
import com.drasabex.app.entity.Company;
import com.drasabex.app.entity.EventCode;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.User;
import com.drasabex.app.widgets.DialogUtils;
import com.igexin.sdk.PushConsts;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives what the push service hands over: the device's client id, which login registers with
 * the server, and messages. A message is a JSON object whose "type" is new_order, modify_order
 * or delete_order (with "role" driver or warehouse: the driver's orders of that role are fetched
 * again and stored, and new ones are notified), new_invite_company (with "company") or logout
 * (the account logged in elsewhere).
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * Static, so it can be read outside this receiver; it stays null until the first GET_CLIENTID
     * command.
     */
    public static String deviceId;
    /**
     * The order statuses a driver's fetch asks for; a warehouse fetch asks only for unDeliveried.
     */
    private static final String[] DRIVER_STATUSES = {"unPickupSigned", "unPickuped", "unDeliverySigned", "unDeliveried"};
    /**
     * Assigned afresh on every order message, just before the fetch starts.
     */
    GenericDao<Order> orderDao;
    /**
     * Starts at 0 in each receiver instance; only the invitation branch here increments it, so
     * each invitation gets its own id and none replaces an earlier one.
     */
    int notificationId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras carries neither a command nor a payload, so nothing happens.
        if (extras == null) {
            return;
        }
        if (extras.getInt(PushConsts.CMD_ACTION) == PushConsts.GET_CLIENTID) {
            deviceId = extras.getString("clientid");
            // A driver already logged in (the id comes after the login) registers it as login does.
            User user = ZZQSApplication.getInstance().getUser();
            // Skips the request when no one is logged in or the server already holds this id for
            // the user; the null check on deviceId also guards the equals call.
            if (user != null && deviceId != null && !deviceId.equals(user.getDeviceId())) {
                ApiClient.getInstance(context).registerPushToken(deviceId, new PushTokenCallback(null, deviceId));
            }
        } else if (extras.getInt(PushConsts.CMD_ACTION) == PushConsts.GET_MSG_DATA && extras.getByteArray("payload") != null) {
            try {
                // A payload that is not a JSON object raises JSONException and ends in the
                // data-error handling below.
                onMessage(context, new JSONObject(new String(extras.getByteArray("payload"), "UTF-8")));
            } catch (JSONException | java.io.UnsupportedEncodingException e) {
                ZZQSApplication.getInstance().handleDataError();
            }
        }
    }

    private void onMessage(Context context, JSONObject message) {
        // optString gives an empty string when "type" is missing, so an absent or unknown type
        // matches no branch and the message is dropped.
        String type = message.optString("type");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (type.equals("new_order") || type.equals("modify_order") || type.equals("delete_order")) {
            orderDao = DaoFactory.getOrderDao(context);
            // Built here and handed, with the manager, to the callback that receives the fetched
            // orders.
            Notification notification = notification(context);
            // Any role other than warehouse, including a missing one, is handled as a driver
            // message.
            if (message.optString("role").equals("warehouse")) {
                ApiClient.getInstance(context).getOrders(new String[]{"unDeliveried"}, "warehouse",
                        new NewOrderAlertCallback(this, new Intent(), context, notification, manager));
            } else {
                ApiClient.getInstance(context).getOrders(DRIVER_STATUSES, "driver",
                        new NewOrderCallback(this, new Intent(), context, notification, manager));
            }
        } else if (type.equals("new_invite_company")) {
            JSONObject json = message.optJSONObject("company");
            Company company = new Company();
            // Fields missing from the JSON become empty strings through optString.
            company.setCompanyId(json.optString("_id"));
            company.setCompanyName(json.optString("name"));
            company.setAddress(json.optString("address"));
            company.setType(json.optString("type"));
            company.setStatus(1);
            // A local broadcast, so only receivers inside this app see the new company.
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("new_invite_company").putExtra("company", company));
            EventBus.getDefault().post(new EventCode.NameCount("company", 913));
            Notification notification = notification(context);
            notification.contentView.setTextViewText(R.id.content, context.getString(R.string.prompt_new_company_invitation));
            // Post-increment: the first invitation is notified with id 0, the next with 1, and so
            // on.
            manager.notify(notificationId++, notification);
        } else if (type.equals("logout")) {
            Activity activity = ZZQSApplication.getInstance().getCurrentActivity();
            // With no current activity there is nothing to show the dialog on, and the logout
            // message is dropped.
            if (activity != null) {
                DialogUtils.showDialog(activity, 4, context.getString(R.string.prompt_dl_other_equipment_login_title),
                        context.getString(R.string.prompt_dl_other_equipment_login_msg), new LogoutHandler(this, context, activity));
            }
        }
    }

    private static Notification notification(Context context) {
        // Each call builds a new notification with its own RemoteViews from the notification
        // layout, so a caller can set its content text without touching another notification;
        // auto-cancel removes it when tapped.
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.push)
                .setContent(new RemoteViews(context.getPackageName(), R.layout.notification))
                .setAutoCancel(true)
                .getNotification();
    }
}
