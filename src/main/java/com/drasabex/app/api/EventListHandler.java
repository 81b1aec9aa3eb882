/*
 * Handles the HTTP reply to an evaluation list request and turns a JSON array of records into
 * Evaluation objects for the caller's ResultCallback. A JSON object reply is read only for its
 * "err" member. Token errors start a token refresh through AppPrefs with a RetryLoginCallback that
 * wraps this handler. Other error types end in callback.onFailure. Transport failures of each kind
 * report code 101 on a connect timeout and otherwise pass the HTTP status code through
 * ApiClient.getErrorMessage.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.drasabex.app.entity.Evaluation;
import com.drasabex.app.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class EventListHandler extends JsonHttpResponseHandler {
    final ApiClient client;
    final ApiClient.ResultCallback callback;
    /**
     * The page number, page size and filter are only stored here, on the handler object that
     * RetryLoginCallback receives.
     */
    final int pageNum, pageSize;
    final String filter;

    EventListHandler(ApiClient client, ApiClient.ResultCallback callback, int pageNum, String filter, int pageSize) {
        this.client = client;
        this.callback = callback;
        this.pageNum = pageNum;
        this.filter = filter;
        this.pageSize = pageSize;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
        if (jsonObject.has("err")) {
            String type = jsonObject.optJSONObject("err").optString("type");
            // internal_system_error and any unrecognised type end with the same fixed server-error
            // message.
            if (type.equals("internal_system_error")) {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            } else if (type.equals("undefined_access_token") || type.equals("invalid_access_token")
                    || type.equals("account_not_exist")) {
                // Missing, invalid or unknown-account tokens do not fail the callback here; the
                // outcome is left to AppPrefs.refreshToken and the RetryLoginCallback built around
                // this handler.
                AppPrefs.refreshToken(client.context, new RetryLoginCallback(this));
            } else if (type.equals("account_disconnected")) {
                // A disconnected account maps to error code 102 rather than to an HTTP status.
                callback.onFailure(ApiClient.getErrorMessage(102));
            } else {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
        super.onSuccess(statusCode, headers, jsonArray);
        // A null array produces no callback at all, while an empty array yields an empty list.
        if (jsonArray != null) {
            //Evaluation
            List<Evaluation> evaluations = new ArrayList<>();
            for (int position = 0; position < jsonArray.length(); position++) {
                JSONObject jsonObject = jsonArray.optJSONObject(position);
                Evaluation evaluation = new Evaluation();
                evaluation.setCreateTime(jsonObject.optString("created"));
                evaluation.setTime(jsonObject.optString("create_time_format"));
                evaluation.setLevel(jsonObject.optInt("level"));
                evaluation.setContent(jsonObject.optString("content_text"));
                // The serial number sits two levels down, at order.order_details.order_number.
                evaluation.setSerialNo(jsonObject.optJSONObject("order")
                        .optJSONObject("order_details")
                        .optString("order_number"));
                // With "user" and its "company", the name comes from user.company.name. Without
                // them, the fixed default company name is used.
                if (jsonObject.has("user") && jsonObject.optJSONObject("user").has("company")) {
                    evaluation.setCompanyName(jsonObject.optJSONObject("user")
                            .optJSONObject("company").optString("name"));
                } else {
                    evaluation.setCompanyName("系统默认");
                }
                evaluations.add(evaluation);
            }
            // The whole page is delivered in one call, in the same order as the array.
            callback.onSuccess(evaluations);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A connect timeout is reported as code 101 instead of its status code; the two overloads
        // below repeat this mapping for JSON error bodies.
        if (throwable instanceof ConnectTimeoutException)
            callback.onFailure(ApiClient.getErrorMessage(101));
        else
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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
