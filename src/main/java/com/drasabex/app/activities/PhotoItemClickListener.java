package com.drasabex.app.activities;

import android.view.View;
import android.widget.AdapterView;

import com.drasabex.app.widgets.DialogUtils;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final PlatePhotosActivity activity;

	PhotoItemClickListener(PlatePhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// localPaths and plateNumbers are read at the same position, so both lists must stay the
		// same length.
		DialogUtils
				.showDialog(activity, activity.localPaths.get(position),
						activity.plateNumbers.get(position), null,
						new PhotoItemHandler(this, position));
	}

}
