/*
 * Handles the login result. The returned User replaces any differently named local user, and the
 * push device id is registered when one exists. MainActivity is then opened and the login screen
 * finishes. Failures close the loading dialog and show the server text in a long toast.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.receiver.PushReceiver;
import com.drasabex.app.utils.StringUtils;

class LoginCallback implements ApiClient.ResultCallback {

    final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        User user = (User) obj;
        // A null result does nothing at all, and the loading dialog stays open.
        if (user != null) {
            //检查本地用户
            if (activity.user == null) {
                ZZQSApplication.getInstance().saveUser(user);
            } else if (!user.getUsername().equals(activity.user.getUsername())) {
                ZZQSApplication.getInstance().deleteUser(activity.user);
                ZZQSApplication.getInstance().saveUser(user);
            }

            if (activity.loadingDialog.isShowing())
                activity.loadingDialog.dismiss();

            //提交设备id到服务端
            final String deviceId = PushReceiver.deviceId;
            // An empty device id skips registration. Otherwise PushTokenCallback writes the id
            // onto the application's current user when the server accepts it.
            if (!StringUtils.isEmpty(deviceId)) {
                ApiClient.getInstance(activity).registerPushToken(deviceId, new PushTokenCallback(this, deviceId));
            }

            Toast.makeText(activity, R.string.prompt_login_success, Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
            activity.finish();
        }
    }

    @Override
    public void onFailure(Object obj) {
        if (activity.loadingDialog.isShowing())
            activity.loadingDialog.dismiss();

        Toast.makeText(activity, obj.toString(), Toast.LENGTH_LONG).show();
    }

}
