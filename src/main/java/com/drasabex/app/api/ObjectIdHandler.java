/*
 * Turns a server JSON reply into a single id string for the caller's ResultCallback. A body
 * holding an "err" key is handed whole to ApiClient.handleErrorResponse; otherwise the "_id" field
 * is the result. Transport failures arrive through three onFailure overloads, one for each body
 * shape the library parsed (JSON object, plain string, JSON array). All of them map a connect
 * timeout to code 101 and any other failure to its HTTP status before calling
 * ApiClient.getErrorMessage.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class ObjectIdHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    final ApiClient.ResultCallback callback;

    ObjectIdHandler(ApiClient api, ApiClient.ResultCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (response.has("err")) {
            api.handleErrorResponse(response, callback);
        } else {
            String id = response.optString("_id");
            // If StringUtils.isEmpty rejects the id, the caller gets the literal "error" instead
            // of a looked-up message.
            if (!StringUtils.isEmpty(id)) {
                callback.onSuccess(id);
            } else {
                callback.onFailure("error");
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t,
                          JSONObject response) {
        // Checked before the status, so a connect timeout always reports code 101 whatever
        // statusCode holds.
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response,
                          Throwable t) {
        // Same mapping for a failure whose body arrived as plain text.
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t,
                          JSONArray response) {
        // And for a failure whose body parsed as a JSON array.
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }
}
