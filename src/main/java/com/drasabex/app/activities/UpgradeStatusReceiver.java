package com.drasabex.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.drasabex.app.R;

class UpgradeStatusReceiver extends BroadcastReceiver {
	final SettingActivity activity;
	UpgradeStatusReceiver(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if ("UPGRADE_STATUS_BROADCAST".equals(intent.getAction())) {
			// 1 means the download started and shows nothing; a missing UPGRADE_STATUS extra
			// defaults to it.
			int status = intent.getIntExtra("UPGRADE_STATUS", 1);
			// 0 means the download succeeded
			if (status == 0) {
				Toast.makeText(activity,
						R.string.prompt_download_success,
						Toast.LENGTH_SHORT).show();
			} else if (status != 1) {
				Toast.makeText(activity, R.string.prompt_download_failed,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
