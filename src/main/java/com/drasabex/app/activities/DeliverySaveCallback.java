/*
 * Completes a delivery submission from ActualDeliveryActivity. On server success it marks the
 * order delivered and the event status 1, writes both through DaoFactory, and returns RESULT_OK
 * with the given intent. On failure, "disconnected" opens the other-device-login dialog with
 * OtherDeviceLogoutHandler, and any other text is toasted. Both paths first close the progress
 * dialog if it is showing.
 */
package com.drasabex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.widgets.DialogUtils;

class DeliverySaveCallback implements ApiClient.ResultCallback {

    final ActualDeliveryActivity activity;
    /**
     * Intent handed back to the calling activity through setResult when the save succeeds.
     */
    final Intent intent;

    DeliverySaveCallback(ActualDeliveryActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onSuccess(Object obj) {
        if (activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();

        // The local order and event (as sent) are written only after the server accepts, before
        // the caller is told.
        activity.order.setDelivered("true");
        activity.event.setStatus(1);
        //更新本地数据
        DaoFactory.getOrderDao(activity.getApplicationContext()).update(activity.order);
        DaoFactory.getOrderEventDao(activity.getApplicationContext()).update(activity.event);

        // setResult comes before finish so that the caller receives RESULT_OK together with this
        // intent.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onFailure(Object obj) {
        if (activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();

        // No once-only flag is checked here, unlike the MainActivity callbacks, so every
        // "disconnected" failure opens the dialog again.
        if (obj.toString().equals("disconnected")) {
            DialogUtils.showDialog(ZZQSApplication.getInstance().getCurrentActivity(), 4, activity.getString(R.string.prompt_dl_other_equipment_login_title), activity.getString(R.string.prompt_dl_other_equipment_login_msg), new OtherDeviceLogoutHandler(this));
        } else
            Toast.makeText(activity, obj.toString(), Toast.LENGTH_SHORT).show();
    }

}
