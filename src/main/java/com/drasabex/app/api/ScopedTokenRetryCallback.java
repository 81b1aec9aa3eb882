/*
 * Receives the outcome of the token refresh that ScopedTokenHandler starts, and reads that
 * handler's api, scope and callback to carry on.
 */
package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;

/**
 * Continues after a token refresh. Success repeats the token request, and failure reports the
 * fixed failure message.
 */
class ScopedTokenRetryCallback implements ResultCallback {
    final ScopedTokenHandler handler;

    ScopedTokenRetryCallback(ScopedTokenHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.api.getUploadToken(handler.scope, handler.callback);
    }

    @Override
    public void onFailure(Object result) {
        // The refresh's own failure value is dropped, and the fixed message is sent in its place.
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
