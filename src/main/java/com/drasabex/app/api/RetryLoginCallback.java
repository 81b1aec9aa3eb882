package com.drasabex.app.api;

/**
 * Runs after a re-login attempt. On success it requests the same evaluation page again with the
 * original callback, so the caller only sees the retried result.
 */
class RetryLoginCallback implements ApiClient.ResultCallback {
    final EventListHandler parent;

    RetryLoginCallback(EventListHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        parent.client.getEvaluations(parent.pageNum, parent.filter, parent.pageSize, parent.callback);
    }

    @Override
    public void onFailure(Object result) {
        // A failed re-login is reported as the fixed server-error message, not as the login
        // failure itself.
        parent.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
