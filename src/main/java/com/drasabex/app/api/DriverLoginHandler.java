/*
 * Handles the reply to a driver login. An err object goes to ApiClient.handleErrorResponse. A
 * driver object causes the access token and the phone and password used to log in to be saved
 * through AppPrefs, and then a User built from the driver fields is delivered to the callback. A
 * JSONException while reading the reply ends the app through ZZQSApplication.exitApp. Network and
 * HTTP failures become messages from ApiClient.getErrorMessage, with code 101 for a connect
 * timeout.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.AppPrefs;
import com.drasabex.app.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DriverLoginHandler extends JsonHttpResponseHandler {
    final ApiClient client;
    final ApiClient.ResultCallback callback;
    final String phone;
    final String password;

    DriverLoginHandler(ApiClient client, ApiClient.ResultCallback callback, String phone, String password) {
        this.client = client;
        this.callback = callback;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            if (response.has("err")) {
                client.handleErrorResponse(response, callback);
            } else if (response.has("driver")) {
                // The login data is saved before the driver object is parsed, so it stays saved
                // even if parsing fails afterwards.
                String access_token = response.optString("access_token");
                /**
                 * 没有错误，写入登录信息
                 */
                AppPrefs.saveLogin(client.context,  access_token, phone, password);
                // getJSONObject throws if driver is not an object, which leads to the catch below.
                JSONObject driverObject = response.getJSONObject("driver");
                User user = new User();
                // The phone sent by the server takes precedence. If it is missing or empty, the
                // phone used for the login is kept.
                if (!StringUtils.isEmpty(driverObject.optString("phone"))) {
                    user.setPhone(driverObject.optString("phone"));
                } else {
                    user.setPhone(phone);
                }
                user.setDeviceId(driverObject.optString("device_id"));
                user.setPortrait(driverObject.optString("photo"));
                user.setUsername(driverObject.optString("username"));
                callback.onSuccess(user);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // A parse error exits the application instead of reporting to the callback.
            ZZQSApplication.getInstance().exitApp();
        }
    }

    /**
     * All failure callbacks below
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // A connect timeout maps to code 101 and anything else to its HTTP status code. The same
        // applies in every overload below.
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
