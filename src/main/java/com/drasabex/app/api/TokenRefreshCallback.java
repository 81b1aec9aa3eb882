/*
 * Retry step that TokenRefreshHandler passes to AppPrefs.refreshToken. Success re-sends uploadList
 * with the saved phone, list and callback, and failure reports a fixed server-error message.
 */
package com.drasabex.app.api;

class TokenRefreshCallback implements ApiClient.ResultCallback {
    final TokenRefreshHandler parent;

    TokenRefreshCallback(TokenRefreshHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        parent.client.uploadList(parent.phone, parent.list, parent.callback);
    }

    @Override
    public void onFailure(Object result) {
        parent.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
