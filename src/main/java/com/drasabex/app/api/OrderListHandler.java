/*
 * Handles the reply to an order-list request made for a set of ids and a status, and hands the
 * caller one List of parsed Orders. Error replies are sorted by their "type" as in the
 * single-order handler, without the not-found case. Token errors refresh through
 * OrderListRetryCallback, which replays getOrders with the saved ids, status and callback.
 * Transport failures map a connect timeout to code 101 and anything else to the HTTP status.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.entity.Order;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class OrderListHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    final ApiClient.ResultCallback callback;
    /**
     * Saved, together with status, only so the request can be repeated after a token refresh.
     */
    final String[] ids;
    final String status;

    OrderListHandler(ApiClient api, ApiClient.ResultCallback callback, String[] ids, String status) {
        this.api = api;
        this.callback = callback;
        this.ids = ids;
        this.status = status;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (response.has("err")) {
            JSONObject err = response.optJSONObject("err");
            String errType = err.optString("type");

            // Both this type and any unmatched type end in the same generic server-error text.
            if (errType.equals("internal_system_error")) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else if (errType.equals("undefined_access_token") ||
                    errType.equals("invalid_access_token") ||
                    errType.equals("account_not_exist")) {
                // Refresh the access token, then retry the request.
                AppPrefs.refreshToken(api.context, new OrderListRetryCallback(this));
            } else if (errType.equals("account_disconnected")) {
                // The disconnected case uses the looked-up message for code 102 instead of fixed
                // text.
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else {
            if (response != null) {
                // A reply without an "orders" key still succeeds, with an empty list.
                List<Order> orders = new ArrayList<>();
                Order order;

                if (response.has("orders")) {
                    JSONArray ordersData = response.optJSONArray("orders");
                    JSONObject orderData;

                    // Each array slot is parsed in order, so a reply with three orders yields a
                    // three-entry list in server order, holding whatever parseOrder returns for
                    // each slot.
                    for (int i = 0; i < ordersData.length(); i++) {
                        orderData = ordersData.optJSONObject(i);
                        order = ApiClient.parseOrder(orderData);

                        // Orders whose status is "invaild" are passed on too: the order syncs
                        // mark them deleted locally and tell the driver.
                        orders.add(order);
                    }
                }
                // Called once per reply, after the loop, so the caller receives the whole list at
                // once.
                callback.onSuccess(orders);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response,
                          Throwable t) {
        // A connect timeout wins over the status code and always maps to 101.
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t,
                          JSONObject response) {
        // Same mapping for a failure whose body parsed as a JSON object.
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t,
                          JSONArray response) {
        // And for one whose body parsed as a JSON array.
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }
}
