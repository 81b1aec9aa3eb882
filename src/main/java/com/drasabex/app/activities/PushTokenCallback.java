/*
 * Once the server accepts the push device id sent at login, it is stored on the application's
 * current user and that user is saved. A failure leaves the user unchanged.
 */
package com.drasabex.app.activities;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;

public class PushTokenCallback implements ApiClient.ResultCallback {

    final LoginCallback callback;
    /**
     * The device id that LoginCallback passed to registerPushToken.
     */
    final String pushTag;

    public PushTokenCallback(LoginCallback callback, String pushTag) {
        this.callback = callback;
        this.pushTag = pushTag;
    }

    @Override
    public void onSuccess(Object obj) {
        ZZQSApplication.getInstance().getUser().setDeviceId(pushTag);
        ZZQSApplication.getInstance().saveUser(ZZQSApplication.getInstance().getUser());
    }

    @Override
    public void onFailure(Object obj) {
    }

}
