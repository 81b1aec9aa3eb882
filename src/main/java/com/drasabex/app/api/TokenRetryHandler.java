/*
 * Handles JSON object replies for requests that may need a fresh access token, and passes a reply
 * without errors straight to the caller's ResultCallback. When the reply carries "err", its type
 * decides the path. Token errors call AppPrefs.refreshToken with a RetryCallback, which on success
 * calls client.getEvaluationStatistics with the same callback, so the retry always repeats that
 * request. Other types fail with a fixed message or with error code 102. Transport failures map a
 * connect timeout to code 101 and anything else to the HTTP status code.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class TokenRetryHandler extends JsonHttpResponseHandler {
    final ApiClient client;
    final ApiClient.ResultCallback callback;

    TokenRetryHandler(ApiClient client, ApiClient.ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        if (jsonObject.has("err")) {
            String type = jsonObject.optJSONObject("err").optString("type");
            if (type.equals("internal_system_error")) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else if (type.equals("undefined_access_token") || type.equals("invalid_access_token")
                    || type.equals("account_not_exist")) {
                // Nothing is reported at this point; the caller hears only through RetryCallback,
                // after the refresh and the repeated request.
                AppPrefs.refreshToken(client.context, new RetryCallback(this));
            } else if (type.equals("account_disconnected")) {
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else {
            // The reply object itself, unparsed, is the success result.
            callback.onSuccess(jsonObject);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Connect timeouts report code 101. Any other failure maps the HTTP status code to a
        // message.
        if (throwable instanceof ConnectTimeoutException)
            callback.onFailure(ApiClient.getErrorMessage(101));
        else
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
    }

    /**
     * Same mapping, for a JSON object error body.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (throwable instanceof ConnectTimeoutException)
            callback.onFailure(ApiClient.getErrorMessage(101));
        else
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        if (throwable instanceof ConnectTimeoutException)
            callback.onFailure(ApiClient.getErrorMessage(101));
        else
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
    }
}
