/*
 * Continues a push token registration after a token refresh: success calls registerPushToken again
 * with the held account and callback, and failure reports the generic server error.
 */
package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;

class SuccessFlagRetryCallback implements ResultCallback {
    final SuccessFlagHandler handler;

    SuccessFlagRetryCallback(SuccessFlagHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.api.registerPushToken(handler.account, handler.callback);
    }

    @Override
    public void onFailure(Object result) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
