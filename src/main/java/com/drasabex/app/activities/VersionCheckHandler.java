/*
 * Shows an already-latest-version toast when it receives SettingActivity.MSG_LATEST_VERSION;
 * messages with any other code are ignored.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;

class VersionCheckHandler extends Handler {
	final SettingActivity activity;

	VersionCheckHandler(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == SettingActivity.MSG_LATEST_VERSION)
			Toast.makeText(activity,
					R.string.prompt_is_latest_version,
					Toast.LENGTH_SHORT).show();
	}

}
