/*
 * Continuation that PartnerHandler gives to AppPrefs.refreshToken. When the refresh succeeds it
 * calls refuseCompany again with the saved access token and callback. When the refresh fails it
 * reports the generic server-error text.
 */
package com.drasabex.app.api;

class PartnerRetryCallback implements ApiClient.ResultCallback
{
    final PartnerHandler handler;

    PartnerRetryCallback(PartnerHandler handler)
    {
        this.handler = handler;
    }

    // Access token was refreshed, send the original request again.
    @Override
    public void onSuccess(Object obj)
    {
        handler.api.refuseCompany(handler.accessToken,
                handler.callback);
    }

    @Override
    public void onFailure(Object obj)
    {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
