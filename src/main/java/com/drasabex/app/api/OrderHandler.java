/*
 * Handles the reply to an order-detail request and delivers one parsed Order to the caller's
 * ResultCallback. An "err" object is sorted by its "type". Token errors trigger
 * AppPrefs.refreshToken with an OrderRetryCallback, which replays getOrderDetail with the stored
 * token and the same callback. Missing or hidden orders report "order_not_exist", a disconnected
 * account reports code 102, and every other type gets the generic server-error text. Transport
 * failures go through three onFailure overloads that map a connect timeout to 101 and other errors
 * to the HTTP status.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.entity.Order;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class OrderHandler extends JsonHttpResponseHandler
{
    final ApiClient api;
    final ApiClient.ResultCallback callback;
    /**
     * Kept so OrderRetryCallback can resend the same detail request after a token refresh.
     */
    final String token;

    OrderHandler(ApiClient api, ApiClient.ResultCallback callback, String token)
    {
        this.api = api;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        if (response.has("err"))
        {
            JSONObject errObj = response.optJSONObject("err");
            // The error type decides which branch below runs; types are matched as exact strings.
            String errType = errObj.optString("type");

            if (errType.equals("internal_system_error"))
            {
                callback.onFailure(
                        "服务器出错，请稍后再试或与客服人员联系");
            }
            else if (errType.equals("undefined_access_token") ||
            errType.equals("invalid_access_token") ||
                    errType.equals("account_not_exist"))
            {
                // Refresh the access token, then retry the request.
                AppPrefs.refreshToken(api.context,
                        new OrderRetryCallback(this));
            }
            else if (errType.equals("order_not_exist") ||
                    errType.equals("order_not_visible"))
            {
                // Not-found and not-visible share one key, so callers only need to handle a single
                // case.
                callback.onFailure("order_not_exist");
            }
            else if (errType.equals("account_disconnected"))
            {
                // Code 102 is what an "account_disconnected" error type is turned into, here and
                // in the sibling handlers.
                callback.onFailure(ApiClient.getErrorMessage(102));
            }
            else
            {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        }
        else
        {
            if (response != null)
            {
                Order order;
                // Success is reported only when ApiClient.parseOrder returns an Order for this
                // body.
                if ((order = ApiClient.parseOrder(response)) != null)
                {
                    callback.onSuccess(order);
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response , Throwable t)
    {
        // A connect timeout is tested first, so it always maps to 101 rather than to the status.
        if (t instanceof ConnectTimeoutException){
            callback.onFailure(ApiClient.getErrorMessage(101));
        }
        else
        {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response)
    {
        // Same mapping when the failure body parsed as a JSON object.
        if (t instanceof ConnectTimeoutException){
            callback.onFailure(ApiClient.getErrorMessage(101));
        }
        else
        {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray response)
    {
        // Same mapping when the failure body parsed as a JSON array.
        if (t instanceof ConnectTimeoutException){
            callback.onFailure(ApiClient.getErrorMessage(101));
        }
        else
        {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }
}
