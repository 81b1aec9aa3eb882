/*
 * Closes the capture activity it was built with by calling finish() on it when the attached view
 * is clicked.
 */
package com.drasabex.app.activities;

import android.view.View;

class CaptureCloseListener implements View.OnClickListener{
	final MipcaActivityCapture activity;
	CaptureCloseListener(MipcaActivityCapture capture){
		this.activity = capture;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
