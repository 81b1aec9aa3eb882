/*
 * Resumes a user update after a token refresh by calling updateUser with the held User and
 * callback; a failed refresh gives the generic server error message.
 */
package com.drasabex.app.api;

import com.drasabex.app.api.ApiClient.ResultCallback;

class UserUpdateRetryCallback implements ResultCallback {
    final UserUpdateHandler handler;

    UserUpdateRetryCallback(UserUpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.api.updateUser(handler.user, handler.callback);
    }

    @Override
    public void onFailure(Object result) {
        handler.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
