/*
 * Routes messages from the batch entrance and midway screen's background work to the UI thread.
 * Message 603 from the save thread starts the submit. 599 refreshes the file list. 600 posts an
 * OrderHolder and closes the screen. 604 reports a failed file save.
 */
package com.drasabex.app.activities.UploadEvent;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.entity.OrderHolder;

import de.greenrobot.event.EventBus;

class BatchEntranceHandler extends Handler {

    final BatchEntranceAndMidwayEventActivity activity;

    BatchEntranceHandler(BatchEntranceAndMidwayEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The progress dialog stays up for 603, because that message goes straight into
        // submitEvent. Any other message dismisses it first.
        if (msg.what != 603 && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        switch (msg.what) {
            case 599:
                activity.fileAdapter.notifyDataSetChanged();
                break;
            case 600:
                OrderHolder holder = new OrderHolder(
                        activity.order, 912);
                EventBus.getDefault().post(holder);
                activity.finish();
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
