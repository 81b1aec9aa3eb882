/*
 * Interprets the server's reply to one event submitted for several orders. A reply with an err
 * object stops there: token errors start AppPrefs.refreshToken and hand this whole handler to
 * OrderStatusRetryCallback, and every other error goes to the callback as a message. Otherwise
 * each per-order result type becomes one of three outcomes, the orders that took the event are
 * fetched again through getOrderDetail, and the callback receives the map. All three
 * transport-failure overloads report code 101 for a connect timeout and the HTTP status otherwise.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.api.ApiClient.ResultCallback;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the response to a batch event submission. orders holds the server ids of the orders the
 * event was submitted for; every argument is kept so the submission can be replayed after a token
 * refresh. The callback gets a HashMap from order id to "true", "order_not_exist" or
 * "order_status_has_changed", and the orders that took the event are fetched again and stored.
 */
class OrderStatusHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    final ResultCallback callback;
    final String lastUpdated;
    final OrderEvent event;
    final String note;
    final List orders;
    final String remark;

    OrderStatusHandler(ApiClient api, ResultCallback callback, String lastUpdated, OrderEvent event, String note,
                       List orders, String remark) {
        this.api = api;
        this.callback = callback;
        this.lastUpdated = lastUpdated;
        this.event = event;
        this.note = note;
        this.orders = orders;
        this.remark = remark;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Every err branch returns before results is read, so a reply with err never reaches
        // callback.onSuccess.
        if (response.has("err")) {
            String type = response.optJSONObject("err").optString("type");
            if (type.equals("internal_system_error")) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else if (type.equals("undefined_access_token") || type.equals("invalid_access_token") ||
                    type.equals("account_not_exist")) {
                // No callback method runs on this path; OrderStatusRetryCallback gets this
                // handler, and through it every submitted argument.
                AppPrefs.refreshToken(api.context, new OrderStatusRetryCallback(this));
            } else if (type.equals("account_disconnected")) {
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
            return;
        }
        // The server's error types map to the same two keys as for a single event.
        HashMap<String, String> results = new HashMap<>();
        List<String> submitted = new ArrayList<>();
        // results is an object from order id to the server's type string for that order.
        JSONObject resultObj = response.optJSONObject("results");
        Iterator<String> ids = resultObj.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            String type = resultObj.optString(id);
            // event_exist counts as success, so an event the server already holds is not reported
            // as an error; for example {"7":"event_exist"} gives 7 -> "true", and order 7 is
            // fetched again.
            if (type.equals("true") || type.equals("event_exist")) {
                results.put(id, "true");
                submitted.add(id);
            } else if (type.equals("parent_order_not_exist") || type.equals("order_not_exist")
                    || type.equals("order_driver_not_match") || type.equals("order_is_deleted")) {
                results.put(id, "order_not_exist");
            } else {
                // Any type not listed above, including one the client does not know, falls to
                // order_status_has_changed.
                results.put(id, "order_status_has_changed");
            }
        }
        // Each fetch gets the whole submitted list and its own index, so OrderBatchSaveCallback
        // can tell which order it handles. All fetches are issued before callback.onSuccess runs.
        for (int i = 0; i < submitted.size(); i++) {
            api.getOrderDetail(submitted.get(i), new OrderBatchSaveCallback(this, submitted, i));
        }
        callback.onSuccess(results);
    }

    /**
     * The three failure overloads differ only in the body type the library parsed, and they report
     * the same way.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (throwable instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        if (throwable instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        if (throwable instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }
}
