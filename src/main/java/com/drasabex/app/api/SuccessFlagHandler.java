/*
 * Handles the reply to registering a push token for an account. An "err" object is mapped to a
 * message or to a token refresh. Otherwise the reply's "success" boolean is read, and a true value
 * is reported through the callback. Token errors hand the handler to SuccessFlagRetryCallback,
 * which reruns registerPushToken for the same account. Transport failures use the same mapping as
 * the other handlers: code 101 for a timeout, otherwise the HTTP status.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.api.ApiClient.ResultCallback;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class SuccessFlagHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    final ResultCallback callback;
    /**
     * The account the push token is registered for, kept for the resend after a token refresh.
     */
    final String account;

    SuccessFlagHandler(ApiClient api, ResultCallback callback, String account) {
        this.api = api;
        this.callback = callback;
        this.account = account;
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
                // The token is refreshed first, and SuccessFlagRetryCallback then sends the
                // registration again.
                AppPrefs.refreshToken(api.context, new SuccessFlagRetryCallback(this));
            } else if (type.equals("account_disconnected")) {
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else {
            // optBoolean yields false when "success" is missing or not a boolean, so only an
            // explicit true reaches onSuccess.
            boolean success = response.optBoolean("success");
            if (success) {
                callback.onSuccess(success);
            }
        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A ConnectTimeoutException is reported as code 101. Any other failure uses
        // the HTTP status as the error key.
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
