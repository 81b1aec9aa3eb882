package com.drasabex.app.api;

/**
 * Runs after a re-login attempt. On success it resubmits the trip with the same user, trip, sync
 * flag and original callback, so the caller only sees the retried result.
 */
class RetryLoginCallback implements ApiClient.ResultCallback {
    final TripAtomicHandler parent;

    RetryLoginCallback(TripAtomicHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        parent.client.submitTrip(parent.userId, parent.tripId, parent.isSynced, parent.callback);
    }

    @Override
    public void onFailure(Object result) {
        // A failed re-login is reported as the fixed server-error message, not as the login
        // failure itself.
        parent.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
