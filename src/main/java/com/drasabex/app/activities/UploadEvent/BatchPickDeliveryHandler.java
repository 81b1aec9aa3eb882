/*
 * Turns messages from the batch pick-up and delivery save thread and submit flow into UI actions.
 * 598 means a save without submit: it posts an OrderHolder, shows a saved prompt, finishes the
 * screen and falls through to refresh the file list. 599 only refreshes the list. 603 starts
 * submitEvent, and 604 reports a failed file save.
 */
package com.drasabex.app.activities.UploadEvent;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.OrderHolder;

import de.greenrobot.event.EventBus;

class BatchPickDeliveryHandler extends Handler {

    final BatchPickAndDeliveryEventActivity activity;

    BatchPickDeliveryHandler(BatchPickAndDeliveryEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Unlike the entrance handler, this one dismisses the dialog for every message, including
        // 603, which then starts the submit.
        if (activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        switch (msg.what) {
            case 598:
                // The OrderHolder carries the same order object this screen edited.
                OrderHolder holder = new OrderHolder(
                        activity.order, 912);
                EventBus.getDefault().post(holder);
                Toast.makeText(activity,
                        activity.getString(R.string.prompt_saved_data),
                        Toast.LENGTH_SHORT).show();
                activity.finish();
                // fall through
            case 599:
                activity.fileAdapter.notifyDataSetChanged();
                break;
            case 600:
                // 600 closes every tracked activity above the main screen.
                ZZQSApplication.getInstance().finishActivities();
                break;
            case 603:
                activity.submitEvent(activity.eventType);
                break;
            case 604:
                Toast.makeText(activity, activity.getString(R.string.prompt_save_file_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

}
