/*
 * Turns messages from the single pick-up and delivery screen's save and submit flow into UI
 * actions. 598 reports a save without submit, closes the screen and falls through to refresh the
 * file list; 599 only refreshes it. 600 stores the event with status 1, closes the tracked
 * activities and, for a delivery, opens the order-complete screen. 601, 602 and 604 show prompts,
 * and the first two also close the stack.
 */
package com.drasabex.app.activities.UploadEvent;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.activities.OrderCompleteActivity;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.OrderHolder;

import de.greenrobot.event.EventBus;

class SinglePickDeliveryHandler extends Handler {

    final SinglePickAndDeliveryEventActivity activity;

    SinglePickDeliveryHandler(SinglePickAndDeliveryEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every message, known or not, first dismisses a showing progress dialog.
        if (activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
        switch (msg.what) {
            // 598 follows a save that was not submitted. After finish, control falls into 599, so
            // the file list is still refreshed.
            case 598:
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
                // Status 1 is the value OrderBatchCallback gives accepted events. An id above zero
                // picks update; otherwise the event is inserted.
                activity.event.setStatus(1);
                if (activity.event.getId() > 0) {
                    activity.eventDao.update(activity.event);
                } else {
                    activity.eventDao.insert(activity.event);
                }
                Toast.makeText(activity, activity.getString(R.string.prompt_submitted),
                        Toast.LENGTH_SHORT).show();
                // Unlike the entrance screen, success closes every tracked activity above the main
                // screen and posts no OrderHolder.
                ZZQSApplication.getInstance().finishActivities();
                // Only the event type "delivery" leads on to OrderCompleteActivity, which is
                // started after finishActivities has run. The screen passes its order as the
                // "order" extra.
                if (activity.eventType.equals("delivery")) {
                    Intent intent = new Intent(
                            activity.getApplicationContext(),
                            OrderCompleteActivity.class);
                    intent.putExtra("order", activity.order);
                    activity.startActivity(intent);
                }
                break;
            case 601:
                // 601 and 602 show their prompt and close every tracked activity above the main screen.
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
