/*
 * Turns a message whose what is 100 into the activity's entrance event flow (mold 1); other
 * messages only reach the base Handler.
 */
package com.drasabex.app.activities.OrderOperation;

import android.os.Handler;
import android.os.Message;

class OperationMessageHandler extends Handler {
    final BaseOperationActivity activity;

    OperationMessageHandler(BaseOperationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 100) {
            activity.startEntranceOrMidwayEvent(1);
        }
    }
}
