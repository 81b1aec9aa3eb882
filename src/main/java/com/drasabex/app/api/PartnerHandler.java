/*
 * Handles the reply to the refuseCompany request, the call that PartnerRetryCallback replays, and
 * reports true on success. A reply without "err" succeeds, and so does the "uninvited_partner"
 * error type. Token errors refresh through PartnerRetryCallback. "driver_has_accepted_partner"
 * gets its own fixed text, "account_disconnected" maps to code 102, and every other type gets the
 * generic server-error text. Transport failures map a timeout to 101 and anything else to the HTTP
 * status.
 */
package com.drasabex.app.api;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.drasabex.app.utils.AppPrefs;

import cz.msebera.android.httpclient.Header;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

class PartnerHandler extends JsonHttpResponseHandler
{
    final ApiClient api;
    final ApiClient.ResultCallback callback;
    /**
     * Passed back into refuseCompany by PartnerRetryCallback when the request is resent.
     */
    final String accessToken;

    PartnerHandler(ApiClient api, ApiClient.ResultCallback callback, String accessToken)
    {
        this.api = api;
        this.callback = callback;
        this.accessToken = accessToken;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        if (response.has("err"))
        {
            JSONObject err = response.optJSONObject("err");
            String errType = err.optString("type");

            if (errType.equals("internal_system_error"))
            {
                callback.onFailure(
                        "服务器出错，请稍后再试或与客服人员联系");
            }
            else if (errType.equals("undefined_access_token") ||
                    errType.equals("invalid_access_token") ||
                    errType.equals("account_not_exist"))
            {
                // Refresh the access token, then retry the request.
                AppPrefs.refreshToken(api.context,
                        new PartnerRetryCallback(this));
            }
            else if (errType.equals("uninvited_partner"))
            {
                // For the caller this error type is not a failure: it gets the same true as a
                // clean reply.
                callback.onSuccess(true);
            }
            else if (errType.equals("driver_has_accepted_partner"))
            {
                // The only error type here with its own fixed text, rather than a code lookup or
                // the generic message.
                callback.onFailure("您之前已经成为此公司的合作司机，如有疑问请与客服人员联系");
            }
            else if (errType.equals("account_disconnected"))
            {
                callback.onFailure(ApiClient.getErrorMessage(102));
            }
            else
            {
                callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
            }
        }
        else
        {
            // Any body without "err" counts as success; none of its fields are read.
            callback.onSuccess(true);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response , Throwable t)
    {
        // A connect timeout is reported as 101. Any other failure is looked up by HTTP status.
        if (t instanceof ConnectTimeoutException)
        {
            callback.onFailure(ApiClient.getErrorMessage(101));
        }
        else
        {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response)
    {
        // Same timeout-first mapping for a failure body that parsed as a JSON object.
        if (t instanceof ConnectTimeoutException){
            callback.onFailure(ApiClient.getErrorMessage(101));
        }
        else
        {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray response)
    {
        // And for one that parsed as a JSON array.
        if (t instanceof ConnectTimeoutException){
            callback.onFailure(ApiClient.getErrorMessage(101));
        }
        else
        {
            callback.onFailure(ApiClient.getErrorMessage(statusCode));
        }
    }
}
