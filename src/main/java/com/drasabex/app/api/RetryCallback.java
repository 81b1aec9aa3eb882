/*
 * Resumes after a token refresh started by TokenRetryHandler: success reissues the evaluation
 * statistics request with the original callback, and failure reports a fixed server-error message.
 */
package com.drasabex.app.api;

class RetryCallback implements ApiClient.ResultCallback {
    final TokenRetryHandler handler;

    RetryCallback(TokenRetryHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.client.getEvaluationStatistics(handler.callback);
    }

    @Override
    public void onFailure(Object msg) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
