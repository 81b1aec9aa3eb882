/*
 * Handles the reply to the prepareUpload request and passes the reply's "token" field to the
 * caller as a String. It also accepts a null body, which is reported with the generic server-error
 * text. An unrecognized error type forwards the whole reply as text. Token errors refresh through
 * TokenRetryCallback, which runs prepareUpload again with the same callback.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class TokenHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    final ApiClient.ResultCallback callback;

    TokenHandler(ApiClient api, ApiClient.ResultCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // The null test guards has(); a null body falls to the else branch, which reports failure.
        if (response != null && response.has("err")) {
            JSONObject err = response.optJSONObject("err");
            String errType = err.optString("type");

            if (errType.equals("internal_system_error")) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else if (errType.equals("undefined_access_token") ||
                    errType.equals("invalid_access_token") ||
                    errType.equals("account_not_exist")) {
                // Refresh the access token, then retry the request.
                AppPrefs.refreshToken(api.context, new TokenRetryCallback(this));
            } else if (errType.equals("account_disconnected")) {
                // A disconnected account is reported through the message for code 102.
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                // Unknown error types pass the raw JSON text of the reply, for example
                // {"err":{"type":"x"}}, to onFailure.
                callback.onFailure(response.toString());
            }
        } else {
            if (response == null) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else {
                // A reply without "token" still succeeds, carrying optString's default value.
                String token = response.optString("token");
                callback.onSuccess(token);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response,
                          Throwable t) {
        // A connect timeout always maps to 101; any other failure uses its HTTP status.
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable t, JSONObject response) {
        // Same mapping when the failure body parsed as a JSON object.
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t,
                          JSONArray response) {
        if (t instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }
}
