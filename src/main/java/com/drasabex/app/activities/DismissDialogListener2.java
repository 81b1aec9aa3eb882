/*
 * Dialog click listener that only dismisses the dialog it is attached to, whatever button index is
 * passed in.
 */
package com.drasabex.app.activities;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
	final SettingActivity activity;
	DismissDialogListener2(SettingActivity setActivity){
		this.activity = setActivity;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}

}
