/*
 * A ProgressDialog that behaves like the platform one, shown and dismissed around a request.
 */
package com.drasabex.app.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning dialog shown while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
