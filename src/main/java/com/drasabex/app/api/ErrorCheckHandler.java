/*
 * Generic handler for requests where only success or failure matters. A JSON object containing err
 * is passed to ApiClient.handleErrorResponse, and any other object yields Boolean true on the
 * callback. Network and HTTP failures are turned into messages through ApiClient.getErrorMessage,
 * using code 101 for a connect timeout.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class ErrorCheckHandler extends JsonHttpResponseHandler {
    final ApiClient client;
    final ApiClient.ResultCallback callback;

    ErrorCheckHandler(ApiClient client, ApiClient.ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (response.has("err")) {
            client.handleErrorResponse(response, callback);
        } else {
            // The content of the reply is ignored, and true only signals that the server reported
            // no error.
            callback.onSuccess(true);
        }
    }

    /**
     * All failure callbacks below
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // The three onFailure overloads differ only in the body type, and all of them map failures
        // the same way: 101 for a timeout, otherwise the HTTP status.
        if (throwable instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
