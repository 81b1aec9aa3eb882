/*
 * Resumes a batch order event submit after a token refresh by calling submitBatchOrderEvent with
 * the fields held on the OrderStatusHandler; if the refresh fails, the caller gets the generic
 * server error message.
 */
package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;

class OrderStatusRetryCallback implements ResultCallback {
    final OrderStatusHandler handler;

    OrderStatusRetryCallback(OrderStatusHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.api.submitBatchOrderEvent(handler.lastUpdated, handler.event, handler.note, handler.orders, handler.remark,
                handler.callback);
    }

    @Override
    public void onFailure(Object result) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
