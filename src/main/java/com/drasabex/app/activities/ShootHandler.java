/*
 * Every message first closes the progress dialog if it shows. Then the progress code refreshes the
 * photo grid, and the save-done code finishes the screen. Any other code only closes the dialog.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

/**
 * The photo screen's messages: 998 a photo has been compressed and added, 999 the photos are
 * saved, which ends the screen with RESULT_OK.
 */
class ShootHandler extends Handler {
    final ShootPhotosActivity activity;

    ShootHandler(ShootPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is closed before the code is checked, so a message the screen does not know
        // still ends the busy state.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (msg.what == ShootPhotosActivity.MSG_PROGRESS) {
            activity.photoAdapter.notifyDataSetChanged();
        } else if (msg.what == ShootPhotosActivity.MSG_SAVE_DONE) {
            activity.setResult(ShootPhotosActivity.RESULT_OK);
            activity.finish();
        }
    }
}
