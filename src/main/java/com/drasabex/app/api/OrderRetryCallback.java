/*
 * Continuation that OrderHandler passes to AppPrefs.refreshToken. A successful refresh leads to a
 * second getOrderDetail call with the saved token; a failed one leads to the generic server-error
 * text.
 */
package com.drasabex.app.api;

class OrderRetryCallback implements ApiClient.ResultCallback
{
    final OrderHandler handler;

    OrderRetryCallback(OrderHandler handler) {
        this.handler = handler;
    }

    // Access token was refreshed, send the original request again.
    @Override
    public void onSuccess(Object obj) {
        handler.api.getOrderDetail(handler.token, handler.callback);
    }

    @Override
    public void onFailure(Object obj) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
