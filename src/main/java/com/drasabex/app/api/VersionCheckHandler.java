/*
 * Handles the reply to a version check and turns it into an Upgrade holding the reply's integer
 * "version" and its "app_url" string. An "err" object is mapped as in the other handlers. Token
 * errors go through VersionCheckRetryCallback, which calls checkVersion again.
 * account_disconnected maps to code 102, and the rest map to a generic message. A "version" that
 * is missing or not an integer makes getInt throw, and the throw is reported to the application's
 * data error handler.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.api.ApiClient.ResultCallback;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.Upgrade;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckHandler extends JsonHttpResponseHandler {
    final ApiClient api;
    /**
     * Receives either an Upgrade or an error message; it is passed on unchanged to the retry.
     */
    final ResultCallback callback;

    VersionCheckHandler(ApiClient api, ResultCallback callback) {
        this.api = api;
        this.callback = callback;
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
                // The retry keeps the same callback, so the caller receives the result of the
                // second check.
                AppPrefs.refreshToken(api.context, new VersionCheckRetryCallback(this));
            } else if (type.equals("account_disconnected")) {
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else {
            Upgrade upgrade = new Upgrade();
            try {
                // getInt throws on a missing or non-integer version, while optString does not
                // throw; a throw here skips setUrl.
                upgrade.setVersion(response.getInt("version"));
                upgrade.setUrl(response.optString("app_url"));
            } catch (JSONException e) {
                e.printStackTrace();
                ZZQSApplication.getInstance().handleDataError();
            }
            callback.onSuccess(upgrade);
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
