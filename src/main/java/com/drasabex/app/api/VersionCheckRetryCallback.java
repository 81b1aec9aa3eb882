/*
 * Resumes a version check after a token refresh by calling checkVersion with the held callback; a
 * failed refresh reports the generic server error message.
 */
package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;

class VersionCheckRetryCallback implements ResultCallback {
    final VersionCheckHandler handler;

    VersionCheckRetryCallback(VersionCheckHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.api.checkVersion(handler.callback);
    }

    @Override
    public void onFailure(Object result) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
