/*
 * Handles replies to requests whose result is a single record id. A JSON object with "err" is
 * handed to client.handleErrorResponse, and otherwise its "_id" string goes to callback.onSuccess.
 * Each transport failure reports code 101 on a connect timeout, or the HTTP status code otherwise.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.drasabex.app.utils.StringUtils;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class IdResponseHandler extends JsonHttpResponseHandler {
    final ApiClient client;
    final ApiClient.ResultCallback callback;

    IdResponseHandler(ApiClient client, ApiClient.ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        if (jsonObject.has("err")) {
            // Error classification is left to ApiClient here, unlike EventListHandler and
            // TokenRetryHandler, which inspect the error type themselves.
            client.handleErrorResponse(jsonObject, callback);
        } else {
            final String id = jsonObject.optString("_id");
            // optString returns an empty string when "_id" is absent, so a missing id and an empty
            // id both end as the plain "error" failure.
            if (!StringUtils.isEmpty(id)) {
                callback.onSuccess(id);
            } else {
                callback.onFailure("error");
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Connect timeouts report code 101. Other failures map the HTTP status code.
        if (throwable instanceof ConnectTimeoutException)
            callback.onFailure(ApiClient.getErrorMessage(101));
        else
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
    }

    /**
     * Same timeout-or-status mapping, for a reply body that is not JSON.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
