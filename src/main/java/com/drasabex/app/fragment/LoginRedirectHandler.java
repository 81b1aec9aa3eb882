package com.drasabex.app.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.activities.LoginActivity;
import com.drasabex.app.app.ZZQSApplication;

/**
 * Runs when the "disconnected" dialog is confirmed. It clears login info, finishes all activities
 * and opens LoginActivity.
 */
class LoginRedirectHandler extends Handler {

	final ExecutingOrderLoadCallback loader;

	LoginRedirectHandler(ExecutingOrderLoadCallback loader) {
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		ZZQSApplication.getInstance().logout(this.loader.fragment.activity);
		ZZQSApplication.getInstance().finishAllActivities();
		this.loader.fragment
				.startActivity(new Intent(this.loader.fragment.activity
						.getApplicationContext(), LoginActivity.class));
	}
}
