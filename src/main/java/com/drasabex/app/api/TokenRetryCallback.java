package com.drasabex.app.api;

/**
 * Continuation that TokenHandler hands to AppPrefs.refreshToken. A successful refresh calls
 * prepareUpload again with the original callback; a failed one reports the generic server-error
 * text.
 */
class TokenRetryCallback implements ApiClient.ResultCallback {
    final TokenHandler handler;

    TokenRetryCallback(TokenHandler handler) {
        this.handler = handler;
    }

    // Access token was refreshed, send the original request again.
    @Override
    public void onSuccess(Object obj) {
        handler.api.prepareUpload(handler.callback);
    }

    @Override
    public void onFailure(Object obj) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
