/*
 * Handles the server reply to an upload of flow events. Every JSON reply body is first written to
 * the local log table. After that, an "err" object in the reply becomes either a failure message
 * or a token refresh, and a reply without "err" reports success as true. On an expired or unknown
 * access token, the handler passes itself to a FlowLogRetryCallback, which repeats the upload with
 * the same api, items and callback once the token is refreshed. Transport and HTTP failures go
 * through the three onFailure overloads.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.api.ApiClient.ResultCallback;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.LogEntity;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class FlowLogHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    final ResultCallback callback;
    /**
     * The uploaded events, kept only so that the retry after a token refresh can send them again
     * unchanged.
     */
    final ArrayList items;

    FlowLogHandler(ApiClient api, ResultCallback callback, ArrayList items) {
        this.api = api;
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        LogEntity logEntity = new LogEntity();
        logEntity.setType("流程事件");
        logEntity.setContent(response.toString());
        logEntity.setTime(System.currentTimeMillis());
        // The log row is written before the err check, so failed replies are recorded as well as
        // successful ones.
        DaoFactory.getLogDao(api.context).insert(logEntity);
        if (response.has("err")) {
            JSONObject errObj = response.optJSONObject("err");
            String type = errObj.optString("type");
            if (type.equals("internal_system_error")) {
                callback.onFailure("服务器出错");
            } else if (type.equals("undefined_access_token") || type.equals("invalid_access_token") ||
                    type.equals("account_not_exist")) {
                // The three token errors share one path: refresh the token, then resend through
                // FlowLogRetryCallback.
                AppPrefs.refreshToken(api.context, new FlowLogRetryCallback(this));
            } else if (type.equals("account_disconnected")) {
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else {
            callback.onSuccess(true);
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
