/*
 * Dialog button listener whose only effect is to close its dialog, whichever button was pressed.
 */
package com.drasabex.app.activities;

import android.content.DialogInterface;

/**
 * 关闭对话框的监听器
 */
class DismissDialogListener3 implements DialogInterface.OnClickListener{
    final SettingActivity activity;

    DismissDialogListener3(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
