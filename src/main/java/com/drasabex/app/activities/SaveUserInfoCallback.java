/*
 * Handles the server reply when the user saves their profile. On success the activity's user is
 * stored locally, a toast confirms it and the screen closes. On failure, the exact text
 * disconnected means the account logged in elsewhere, so a dialog is shown on the app's current
 * activity with SaveUserInfoRedirectHandler as its action. Any other failure is shown as a toast
 * and the screen stays open.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.widgets.DialogUtils;

/**
 * 用户点击保存更新至服务器回调
 */
class SaveUserInfoCallback implements ApiClient.ResultCallback {
    final UserInfoActivity activity;

    SaveUserInfoCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(Object result) {
        activity.loadingDialog.dismiss();
        // 本地保存数据
        ZZQSApplication.getInstance().saveUser(activity.user);
        // 提示
        Toast.makeText(activity, R.string.prompt_save_success, Toast.LENGTH_SHORT).show();
        // 结束
        activity.finish();
    }

    public void onFailure(Object result) {
        activity.loadingDialog.dismiss();
        // The check uses result's toString, so the failure object must render as exactly
        // disconnected for the redirect dialog to appear.
        if (result.toString().equals("disconnected")) {
            // 检测到有其他地方登录
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(),
                    4, activity.getString(R.string.prompt_dl_other_equipment_login_title),
                    activity.getString(R.string.prompt_dl_other_equipment_login_msg), new SaveUserInfoRedirectHandler(this));
        } else {
            Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
