/*
 * On any message, whatever its contents, calls the application's logout and finishAllActivities,
 * then starts LoginActivity with the fragment activity's application context.
 */
package com.drasabex.app.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.drasabex.app.activities.LoginActivity;
import com.drasabex.app.app.ZZQSApplication;

class LoginRedirectHandler extends Handler {

	final Fragment fragment;

	/**
	 * Serves the three order pages, each handing in itself.
	 */
	LoginRedirectHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		ZZQSApplication.getInstance().logout(this.fragment.getActivity());
		ZZQSApplication.getInstance().finishAllActivities();
		this.fragment
				.startActivity(new Intent(this.fragment.getActivity()
						.getApplicationContext(), LoginActivity.class));
	}
}
