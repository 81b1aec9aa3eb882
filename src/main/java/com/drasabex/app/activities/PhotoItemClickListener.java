/*
 * Item click listener used by two photo screens; the constructor decides which one, and exactly
 * one of the two activity fields is set. On the shoot screen, a click shows the photo in a dialog.
 * When the dialog replies with code 99, the entry, its file on disk and its DAO record are removed
 * and the list is refreshed. On the plate screen, the dialog also gets the plate number, and its
 * replies go to PhotoItemHandler.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.entity.EventFile;

import java.io.File;

import android.view.View;
import android.widget.AdapterView;

import com.drasabex.app.widgets.DialogUtils;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final PlatePhotosActivity activity;
	final ShootPhotosActivity shootActivity;

	PhotoItemClickListener(PlatePhotosActivity activity) {
		this.activity = activity;
		this.shootActivity = null;
	}

	/**
	 * On the photo screen a photo shows large, with its removal offered.
	 */
	PhotoItemClickListener(ShootPhotosActivity activity) {
		this.activity = null;
		this.shootActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (shootActivity != null) {
			DialogUtils.showDialog(shootActivity, shootActivity.eventFiles.get(position).getPath(), null, null,
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 99) {
								// The position was captured when the dialog opened, so the list
								// must not change before the reply arrives.
								EventFile file = shootActivity.eventFiles.remove(position);
								new File(file.getPath()).delete();
								shootActivity.eventFileDao.delete(file.getId());
								shootActivity.photoAdapter.notifyDataSetChanged();
							}
						}
					});
			// Returning here keeps the plate branch, whose activity is null in this mode, from
			// running.
			return;
		}
		DialogUtils
				.showDialog(activity, activity.localPaths.get(position),
						activity.plateNumbers.get(position), null,
						new PhotoItemHandler(this, position));
	}

}
