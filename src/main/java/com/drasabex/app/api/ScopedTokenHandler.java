/*
 * Turns the reply to an upload-token request into one callback result: the token text on success,
 * a message on failure. The scope is kept so that ScopedTokenRetryCallback can call getUploadToken
 * again with it after a token refresh. An err type that is not recognised is passed on as the raw
 * response JSON, not as the fixed message.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.api.ApiClient.ResultCallback;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the token request response. Token errors start a refresh, and ScopedTokenRetryCallback
 * then repeats the request for the same scope.
 */
class ScopedTokenHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    final ResultCallback callback;
    /**
     * The scope the token was asked for. Only ScopedTokenRetryCallback reads it, to repeat the
     * request.
     */
    final String scope;

    ScopedTokenHandler(ApiClient api, ResultCallback callback, String scope) {
        this.api = api;
        this.callback = callback;
        this.scope = scope;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // A null body is checked here and again in the else branch. Both paths end in the same
        // fixed failure message.
        if (response != null && response.has("err")) {
            JSONObject errObj = response.optJSONObject("err");
            // optString gives an empty string when err has no type, and that falls through to the
            // final else branch.
            String type = errObj.optString("type");
            if (type.equals("internal_system_error")) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else if (type.equals("undefined_access_token") || type.equals("invalid_access_token") ||
                    type.equals("account_not_exist")) {
                // After a successful refresh, getUploadToken runs again with the same scope and
                // the same callback.
                AppPrefs.refreshToken(api.context, new ScopedTokenRetryCallback(this));
            } else if (type.equals("account_disconnected")) {
                // account_disconnected does not start a refresh. It reports the message for code
                // 102 at once.
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                // The whole response text is the failure value; for example {"err":{"type":"x"}}
                // reaches onFailure as that JSON string.
                callback.onFailure(response.toString());
            }
        } else {
            if (response == null) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else {
                // optString yields an empty string when "token" is absent, and that value is still
                // passed on as success.
                String token = response.optString("token");
                callback.onSuccess(token);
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

    /**
     * Same mapping as the String-body overload: timeout to 101, anything else to the HTTP status.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        if (throwable instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    /**
     * The array-body failure is mapped the same way. The parsed array is not read.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        if (throwable instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }
}
