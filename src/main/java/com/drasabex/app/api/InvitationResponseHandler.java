/*
 * Interprets the server reply to answering a company invitation. Each error type maps to a user
 * message, to success, or to a token refresh followed by a retry through RequestRetryCallback. A
 * reply without err is also success and is reported as true. HTTP-level failures use
 * ApiClient.getErrorMessage, with 101 for connect timeouts.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class InvitationResponseHandler extends JsonHttpResponseHandler {
    final ApiClient client;
    final ApiClient.ResultCallback callback;
    final String account;


    InvitationResponseHandler(ApiClient client, ApiClient.ResultCallback callback, String account) {
        this.client = client;
        this.callback = callback;
        this.account = account;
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
                // RequestRetryCallback receives this handler itself, so its fields carry the
                // request state into the retry. The caller's callback is not called for this
                // reply.
                AppPrefs.refreshToken(client.context, new RequestRetryCallback(this));
            } else if (errMsgType.equals("uninvited_partner")) {
                // uninvited_partner gets its own message, saying that the company has withdrawn
                // its invitation.
                callback.onFailure("此公司已经取消了对您的邀请");
            } else if (errMsgType.equals("driver_has_accepted_partner")) {
                // An already accepted partner counts as success, so accepting twice is not
                // reported as an error to the caller.
                callback.onSuccess(true);
            } else if (errMsgType.equals("account_disconnected")) {
                // account_disconnected maps to code 102, and unrecognised types fall back to the
                // generic server-error text.
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else {
            callback.onSuccess(true);// 无返回数据
        }
    }

    /**
     * All failure callbacks below
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A connect timeout maps to code 101 and any other failure to its HTTP status code. The
        // two overloads below repeat this.
        if (throwable instanceof ConnectTimeoutException) {
            callback.onFailure(ApiClient.getErrorMessage(101));
        } else {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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
