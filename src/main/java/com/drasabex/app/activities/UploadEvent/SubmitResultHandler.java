/*
 * Whatever the message holds, sends 600 to the activity's handler once the result dialog reports
 * back. The batch screen therefore moves on only after the user dismisses the list of rejected
 * orders.
 */
package com.drasabex.app.activities.UploadEvent;

import android.os.Handler;
import android.os.Message;

class SubmitResultHandler extends Handler {

    final OrderBatchCallback owner;

    SubmitResultHandler(OrderBatchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.activity.handler.sendEmptyMessage(600);
    }

}
