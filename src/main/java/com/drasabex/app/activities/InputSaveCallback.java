/*
 * Finishes a user-info edit in InputActivity. On success, the edited activity.user is saved
 * locally, a success toast is shown and the screen closes. On failure, the loading dialog is
 * dismissed, "disconnected" opens the other-device-login dialog driven by RelogonHandler, and
 * other text becomes a toast.
 */
package com.drasabex.app.activities;

import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.widgets.DialogUtils;

class InputSaveCallback implements ApiClient.ResultCallback {
    final InputActivity activity;

    InputSaveCallback(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        if (activity.loadingDialog.isShowing())
            activity.loadingDialog.dismiss();

        // The local copy of the user is written only after the server has accepted the change.
        ZZQSApplication.getInstance().saveUser(activity.user);
        Toast.makeText(activity, R.string.prompt_modify_user_info_success, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onFailure(Object obj) {
        // This path checks the dialog for null rather than isShowing before dismissing it.
        if (activity.loadingDialog != null)
            activity.loadingDialog.dismiss();

        if (obj.toString().equals("disconnected")) {
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, activity.getString(R.string.prompt_dl_other_equipment_login_title), activity.getString(R.string.prompt_dl_other_equipment_login_msg), new RelogonHandler(this));
        } else
            Toast.makeText(activity, obj.toString(), Toast.LENGTH_SHORT).show();
    }

}
