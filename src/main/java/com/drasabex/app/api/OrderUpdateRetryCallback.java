/*
 * After a token refresh, resends the single order event by calling uploadEvent with every argument
 * held on the OrderUpdateHandler; a failed refresh yields the generic server error.
 */
package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;

class OrderUpdateRetryCallback implements ResultCallback {
    final OrderUpdateHandler handler;

    OrderUpdateRetryCallback(OrderUpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.api.uploadEvent(handler.lastUpdated, handler.event, handler.note, handler.orders, handler.remark,
                handler.orderIds, handler.goods, handler.callback);
    }

    @Override
    public void onFailure(Object result) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
