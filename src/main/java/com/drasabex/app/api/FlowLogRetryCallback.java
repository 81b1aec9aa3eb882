/*
 * Bridges a token refresh back to the flow upload: success resends the held items to the original
 * callback, and failure reports false to that callback.
 */
package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;

class FlowLogRetryCallback implements ResultCallback {
    final FlowLogHandler handler;

    FlowLogRetryCallback(FlowLogHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.api.uploadFlowEvents(handler.items,handler.callback);
    }

    @Override
    public void onFailure(Object result) {
        handler.callback.onFailure(false);
    }
}
