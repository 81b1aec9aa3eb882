/*
 * Turns a tap on the phone list into a direct call that uses the tapped label itself as the
 * number.
 */
package com.drasabex.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The contact's two numbers and "关闭": a number is called, the last item closes the list.
 */
class PickupPhoneChoiceListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final CharSequence[] items;

    PickupPhoneChoiceListener(Activity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The last item is always the close entry. Example: with three items, which 0 and 1 call
        // and which 2 dismisses the list.
        if (which < items.length - 1) {
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + items[which])));
        } else {
            dialog.dismiss();
        }
    }
}
