/*
 * Turns the reply to a company-list request into calls on an ApiClient.ResultCallback. A JSON
 * array is mapped to Company objects, keeping only entries whose status is inviting or accepted. A
 * JSON object is either an error or an empty result. An error is turned into a message, or it
 * starts a token refresh and a retry through CompanyListCallback, which reads this handler's
 * client and callback fields. Connection and HTTP failures get their messages from
 * ApiClient.getErrorMessage, with code 101 for a connect timeout.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.entity.Company;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class CompanyListHandler extends JsonHttpResponseHandler {
    final ApiClient client;
    final ApiClient.ResultCallback callback;

    CompanyListHandler(ApiClient client, ApiClient.ResultCallback callback) {
        this.client = client;
        this.callback = callback;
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
                // Token errors refresh the token and hand this handler to CompanyListCallback,
                // which reissues getCompanies with the same callback. The caller gets no result
                // from this reply, only from the retry or from the refresh failure.
                AppPrefs.refreshToken(client.context, new CompanyListCallback(this));
            } else if (errMsgType.equals("account_disconnected")) {
                // account_disconnected maps to error code 102, and unknown types fall through to
                // the generic server-error text.
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        } else {
            // An object without err carries no company list, so an empty list is delivered as a
            // success rather than a failure.
            callback.onSuccess(new ArrayList<Company>());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // request successful
        List list = new ArrayList<>();
        // Assumes every element is an object that holds a company object, since the fields are
        // read from companyObject with no check.
        for (int i = 0; i < response.length(); i++) {
            JSONObject item = response.optJSONObject(i);
            String c_status = item.optString("status");
            JSONObject companyObject = item.optJSONObject("company");
            Company company = new Company();
            company.setUsername(companyObject.optString("username"));
            company.setCompanyName(companyObject.optString("name"));
            company.setCompanyId(companyObject.optString("_id"));
            company.setAddress(companyObject.optString("address"));
            company.setType(companyObject.optString("type"));
            // inviting maps to status 1 and accepted to 2, and any other status drops the entry.
            // For example, three items with statuses inviting, accepted and rejected yield a
            // two-element list.
            if (c_status.equals("inviting")) {
                company.setStatus(1);//公司邀请中的标志位
                list.add(company);
            } else if (c_status.equals("accepted")) {
                company.setStatus(2);//公司绑定的标志位
                list.add(company);
            }
        }
        // Called once after the loop, even when the array is empty, so an empty array gives an
        // empty list.
        callback.onSuccess(list);
    }

    /**
     * All failure callbacks below
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A connect timeout is reported as code 101, and every other failure by its HTTP status
        // code. The two other onFailure overloads do the same for JSON bodies.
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
