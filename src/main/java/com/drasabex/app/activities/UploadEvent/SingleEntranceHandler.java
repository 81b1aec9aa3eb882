/*
 * Turns messages from the single-order entrance and midway screen into UI actions. 599 refreshes
 * the file list. 600 stores the event as submitted, notifies listeners and closes the screen. 601
 * and 602 show a prompt and close the tracked activity stack. 604 reports a failed photo save.
 */
package com.drasabex.app.activities.UploadEvent;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.OrderHolder;

import de.greenrobot.event.EventBus;

class SingleEntranceHandler extends Handler {

    final SingleEntranceAndMidwayEventActivity activity;

    SingleEntranceHandler(SingleEntranceAndMidwayEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message, known or not, first dismisses a showing progress dialog.
        if (activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        switch (msg.what) {
            case 599:
                activity.fileAdapter.notifyDataSetChanged();
                break;
            case 600:
                // Status 1 is the value OrderBatchCallback gives accepted events. An id above zero
                // means the event already has a row, so it is updated rather than inserted.
                activity.event.setStatus(1);
                if (activity.event.getId() > 0) {
                    activity.eventDao.update(activity.event);
                } else {
                    activity.eventDao.insert(activity.event);
                }
                // The OrderHolder is posted before finish and carries the same order object this
                // screen edited.
                OrderHolder holder = new OrderHolder(
                        activity.order, 912);
                EventBus.getDefault().post(holder);
                Toast.makeText(activity, activity.getString(R.string.prompt_submitted),
                        Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 601:
                // 601 and 602 show their prompt and close every tracked activity above the main
                // screen, not just this screen.
                Toast.makeText(activity, activity.getString(R.string.prompt_cancelled_order),
                        Toast.LENGTH_SHORT).show();
                ZZQSApplication.getInstance().finishActivities();
                break;
            case 602:
                Toast.makeText(activity,
                        activity.getString(R.string.prompt_operating_order),
                        Toast.LENGTH_SHORT).show();
                ZZQSApplication.getInstance().finishActivities();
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
