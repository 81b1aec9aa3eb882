/*
 * Runnable that moves from LaunchActivity to MainActivity with alpha animations. It then finishes
 * the launch screen so that it leaves the back stack.
 */
package com.drasabex.app.activities;

import android.content.Intent;

import com.drasabex.app.R;

class LaunchToMainTask implements Runnable {

    final LaunchActivity activity;

    LaunchToMainTask(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity.getApplicationContext(),
                MainActivity.class);
        activity.startActivity(intent);
        // overridePendingTransition has to follow startActivity directly to apply to this switch.
        activity.overridePendingTransition(R.anim.out_alpha, R.anim.enter_alpha);
        activity.finish();
    }
}
