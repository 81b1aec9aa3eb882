/*
 * Handles the server reply after UserInfoHandler sends the user with a new image, hiding the
 * loading dialog if it is shown. On success it saves the user locally and confirms, but unlike
 * SaveUserInfoCallback it keeps the screen open. A failure whose text is disconnected shows the
 * other-device-login dialog on the current activity with LoginRedirectHandler as its action. Other
 * failures are shown as a toast.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.widgets.DialogUtils;

/**
 * 保存用户信息至服务器请求回调
 */
class UserInfoSaveCallback implements ApiClient.ResultCallback{
    final UserInfoHandler parent;

    UserInfoSaveCallback(UserInfoHandler parent) {
        this.parent = parent;
    }

    public void onSuccess(Object result) {
        if (parent.activity.loadingDialog.isShowing()) {
            parent.activity.loadingDialog.dismiss();
        }
        // 更新本地用户信息
        ZZQSApplication.getInstance().saveUser(parent.activity.user);
        Toast.makeText(parent.activity, R.string.prompt_save_success, Toast.LENGTH_SHORT).show();
    }

    public void onFailure(Object result) {
        if (parent.activity.loadingDialog.isShowing()) {
            parent.activity.loadingDialog.dismiss();
        }
        // Only the exact text disconnected triggers the redirect; any other error text goes
        // unchanged to the toast.
        if (result.toString().equals("disconnected")) {
            // 检测到有其他地方登录
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(),
                    4, parent.activity.getString(R.string.prompt_dl_other_equipment_login_title),
                    parent.activity.getString(R.string.prompt_dl_other_equipment_login_msg), new LoginRedirectHandler(this));
        } else {
            Toast.makeText(parent.activity, result.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
