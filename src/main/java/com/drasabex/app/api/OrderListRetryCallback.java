/*
 * Continuation that OrderListHandler passes to AppPrefs.refreshToken. A successful refresh repeats
 * getOrders with the saved ids and status; a failed one reports the generic server-error text.
 */
package com.drasabex.app.api;

class OrderListRetryCallback implements ApiClient.ResultCallback {
    final OrderListHandler handler;

    OrderListRetryCallback(OrderListHandler handler) {
        this.handler = handler;
    }

    // Access token was refreshed, send the original request again.
    @Override
    public void onSuccess(Object obj) {
        handler.api.getOrders(handler.ids, handler.status, handler.callback);
    }

    @Override
    public void onFailure(Object obj) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
