/*
 * Handles the reply to the upload that TokenRefreshCallback repeats through ApiClient.uploadList.
 * Token-type errors start AppPrefs.refreshToken with a TokenRefreshCallback, which reads phone,
 * list and callback from this handler and sends the same upload again. Other error types become
 * fixed messages, and a reply without err reports true. HTTP failures use
 * ApiClient.getErrorMessage, with 101 for connect timeouts.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class TokenRefreshHandler extends JsonHttpResponseHandler {
    final ApiClient client;
    final ApiClient.ResultCallback callback;
    final String phone;
    /**
     * Kept so that the upload can be repeated after a token refresh. It holds the caller's
     * reference, so changes the caller makes to the list show up in the retry.
     */
    final List list;

    TokenRefreshHandler(ApiClient client, ApiClient.ResultCallback callback, String phone, List list) {
        this.client = client;
        this.callback = callback;
        this.phone = phone;
        this.list = list;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (response.has("err")) {
            String errMsgType = response.optJSONObject("err").optString("type");
            if (errMsgType.equals("internal_system_error")) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else if (errMsgType.equals("undefined_access_token") ||
                    errMsgType.equals("invalid_access_token") ||
                    errMsgType.equals("account_not_exist")) {
                // No result is given for this reply. The outcome comes from the repeated upload or
                // from the message for a failed refresh.
                AppPrefs.refreshToken(client.context, new TokenRefreshCallback(this));
            } else if (errMsgType.equals("account_disconnected")) {
                // account_disconnected maps to error code 102, and any unlisted type falls back to
                // the generic server-error text.
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else {
            // The reply body is not read, and true only means the server reported no error.
            callback.onSuccess(true);
        }
    }

    /**
     * All failure callbacks below
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A connect timeout is reported as code 101. Every other failure is reported by its HTTP
        // status code.
        if (throwable instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Same mapping as the string-body overload, applied when the error body was parsed as a
        // JSON object or array.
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
