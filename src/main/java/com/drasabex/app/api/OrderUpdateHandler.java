/*
 * Interprets the reply to uploading one order event. Server error types are sorted into groups.
 * Token errors refresh the token and resend through OrderUpdateRetryCallback. Missing or
 * mismatched orders report "order_not_exist", and disallowed status moves report
 * "order_status_has_changed". An event already on the server counts as success. A reply with an
 * "order" object is compared with lastUpdated: a changed order is parsed and given the local row
 * id before it goes to the callback, and an unchanged one yields true.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.api.ApiClient.ResultCallback;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.db.hibernate.HibernateDao;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class OrderUpdateHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    final ResultCallback callback;
    /**
     * The update stamp the caller already holds for this order; an equal "updated" value in the
     * reply means there is nothing new to pass on.
     */
    final String lastUpdated;
    /**
     * This field and the ones after it are held so that uploadEvent can be called again with the
     * same arguments after a token refresh.
     */
    final OrderEvent event;
    final String note;
    final List orders;
    final String remark;
    final List orderIds;
    final Order goods;

    OrderUpdateHandler(ApiClient api, ResultCallback callback, String lastUpdated, OrderEvent event, String note,
                       List orders, String remark, List orderIds, Order goods) {
        this.api = api;
        this.callback = callback;
        this.lastUpdated = lastUpdated;
        this.event = event;
        this.note = note;
        this.orders = orders;
        this.remark = remark;
        this.orderIds = orderIds;
        this.goods = goods;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (response.has("err")) {
            JSONObject errObj = response.optJSONObject("err");
            String type = errObj.optString("type");
            if (type.equals("internal_system_error")) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else if (type.equals("undefined_access_token") || type.equals("invalid_access_token") ||
                    type.equals("account_not_exist")) {
                AppPrefs.refreshToken(api.context, new OrderUpdateRetryCallback(this));
            } else if (type.equals("parent_order_not_exist") || type.equals("order_not_exist")
                    || type.equals("order_driver_not_match")
                    || type.equals("order_is_deleted")) {//order_is_deleted订单已被删除
                // Four server types collapse into the one key order_not_exist; callbacks receive
                // this key, not a display message.
                callback.onFailure("order_not_exist");
            } else if (type.equals("order_has_been_complete")
                    || type.equals("can_not_execute_pickupSign")
                    || type.equals("can_not_execute_pickup")
                    || type.equals("can_not_execute_deliverySign")
                    || type.equals("can_not_execute_delivery")) {
                // Every refusal to move the order to a new state, including an already completed
                // order, maps to the single key order_status_has_changed.
                callback.onFailure("order_status_has_changed");
            } else if (type.equals("event_exist")) {
                // An event the server already has is treated as delivered, so resending the same
                // event does not fail.
                callback.onSuccess(true);
            } else if (type.equals("account_disconnected")) {
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else if (response.has("order")) {
            JSONObject orderJson = response.optJSONObject("order");
            // Example: with lastUpdated "A", a reply whose updated is "A" gives
            // callback.onSuccess(true); a reply whose updated is "B" gives a parsed Order instead.
            if (!orderJson.optString("updated").equals(lastUpdated)) {
                HibernateDao.GenericDao<Order> dao = DaoFactory.getOrderDao(api.context);
                Order order = ApiClient.parseOrder(orderJson);
                // The local order is looked up by the event's order id. Only when exactly one row
                // matches is its primary id copied, so zero or several matches leave the parsed
                // Order without a local id.
                if (dao.query(null, "order_id=?", new String[]{event.getOrderId()}, null, null, null, null).size() == 1) {
                    order.setId(((Order) dao.query(null, "order_id=?", new String[]{event.getOrderId()}, null, null, null, null).get(0)).getId());
                }
                callback.onSuccess(order);
            } else {
                callback.onSuccess(true);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // In this overload and the next two, a ConnectTimeoutException maps to error code 101 and
        // any other failure to the HTTP status code; the overloads differ only in the body shape
        // the library parsed.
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
