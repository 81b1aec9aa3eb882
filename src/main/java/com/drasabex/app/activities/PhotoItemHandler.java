/*
 * Acts on the photo dialog's reply for one plate entry, identified by its index in three parallel
 * lists on PlatePhotosActivity: plateNumbers, remoteNames and localPaths. Code 102 moves the entry
 * to the front, rebuilds the user's plate fields as semicolon-joined strings and sends the user to
 * the server; PhotoSaveCallback handles the reply. Code 99 deletes the entry and saves the plates.
 */
package com.drasabex.app.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.api.ApiClient;
import com.drasabex.app.utils.StringUtils;

class PhotoItemHandler extends Handler {
	final PhotoItemClickListener outer;
	final int position;

	PhotoItemHandler(PhotoItemClickListener listener, int position) {
		this.outer = listener;
		this.position = position;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 102:
			// move the selected photo to the front and save the new order
			if (!StringUtils.isEmpty(outer.activity.remoteNames.get(position))
					&& !StringUtils
							.isEmpty(outer.activity.plateNumbers.get(position))) {
				String plate = outer.activity.plateNumbers.get(position);
				String remoteN = outer.activity.remoteNames.get(position);
				String localN = outer.activity.localPaths.get(position);
				// All three lists change at the same index, so their entries stay aligned; for
				// example, position 2 of [A, B, C] gives [C, A, B].
				outer.activity.plateNumbers.remove(position);
				outer.activity.remoteNames.remove(position);
				outer.activity.localPaths.remove(position);
				outer.activity.plateNumbers.add(0, plate);
				outer.activity.remoteNames.add(0, remoteN);
				outer.activity.localPaths.add(0, localN);
				StringBuilder sb = new StringBuilder();
				for (String item : outer.activity.plateNumbers) {
					sb.append(item + ";");
				}
				// The trailing separator is cut off: [A, B] gives "A;B;" and then "A;B".
				if (sb.length() > 1)
					sb.setLength(sb.length() - 1);
				outer.activity.user.setPlateNumber(sb.toString());

				sb.setLength(0);
				for (String item : outer.activity.remoteNames) {
					sb.append(item + ";");
				}
				if (sb.length() > 1)
					sb.setLength(sb.length() - 1);
				outer.activity.user.setPlatePhoto(sb.toString());

				sb.setLength(0);
				for (String item : outer.activity.localPaths) {
					sb.append(item + ";");
				}
				if (sb.length() > 1)
					sb.setLength(sb.length() - 1);
				outer.activity.user.setLocalPlatePhoto(sb.toString());

				ApiClient.getInstance(outer.activity).updateUser(
						outer.activity.user, new PhotoSaveCallback(this));
			} else {
				Toast.makeText(outer.activity, R.string.prompt_system_err,
						Toast.LENGTH_SHORT).show();
			}
			break;

		case 99:
			// Removal uses the same index in every list, which keeps the lists aligned.
			outer.activity.remoteNames.remove(position);
			outer.activity.plateNumbers.remove(position);
			outer.activity.localPaths.remove(position);
			outer.activity.savePlates();
			outer.activity.adapter.notifyDataSetChanged();
			break;
		}
	}
}
