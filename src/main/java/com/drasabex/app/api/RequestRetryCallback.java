/*
 * Continuation for a token refresh made on behalf of an InvitationResponseHandler. When the
 * refresh succeeds it calls acceptCompany again through that handler's client, account and
 * callback. When the refresh fails it reports the generic server-error text.
 */
package com.drasabex.app.api;

class RequestRetryCallback implements ApiClient.ResultCallback {
    final InvitationResponseHandler request;

    RequestRetryCallback(InvitationResponseHandler request) {
        this.request = request;
    }

    // Access token was refreshed, send the original request again.
    @Override
    public void onSuccess(Object o) {
        request.client.acceptCompany(request.account, request.callback);
    }

    @Override
    public void onFailure(Object o) {
        request.callback.onFailure(
                "服务器出错，请稍后再试或与客服人员联系");
    }
}
