/*
 * The weights and quantities are taken when the request is built, so later edits on the screen do
 * not reach the stored order. On success the order and the event are both written back before the
 * screen closes with the order as its result.
 */
package com.drasabex.app.activities;

import android.content.Intent;
import android.widget.Toast;

import com.drasabex.app.api.ApiClient;

/**
 * The server's answer to an event of the event screen. Taken, it moves the order one step (as the
 * event's kind says), keeps the actual quantities and weights given, marks the event sent and
 * hands the order back to the operation screen.
 */
class UploadEventCallback implements ApiClient.ResultCallback {
    final UploadEventActivity activity;
    final String setWeight;
    final String actualWeight;
    final String setQuantity;
    final String actualQuantity;

    UploadEventCallback(UploadEventActivity activity, String setWeight, String actualWeight, String setQuantity,
                        String actualQuantity) {
        this.activity = activity;
        this.setWeight = setWeight;
        this.actualWeight = actualWeight;
        this.setQuantity = setQuantity;
        this.actualQuantity = actualQuantity;
    }

    @Override
    public void onSuccess(Object result) {
        // The event's own time is used for the step, not the time of the answer.
        activity.order.moveOneStep(activity.moldType, activity.orderEvent.getEventTime());
        activity.order.setSetWeight(setWeight);
        activity.order.setActualWeight(actualWeight);
        activity.order.setSetQuantity(setQuantity);
        activity.order.setActualQuantity(actualQuantity);
        activity.orderDao.update(activity.order);
        // Status 1 marks the event as sent.
        activity.orderEvent.setStatus(1);
        activity.orderEventDao.update(activity.orderEvent);
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The updated order goes back to the caller under "order".
        activity.setResult(UploadEventActivity.RESULT_OK, new Intent().putExtra("order", activity.order));
        activity.finish();
    }

    @Override
    public void onFailure(Object result) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The button is enabled again so the driver can retry; the event stays unsent.
        activity.commitButton.setEnabled(true);
        Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
    }
}
