/*
 * Opens a photo dialog for the tapped file in an event's picture grid, passing that file's local
 * path and URL.
 */
package com.drasabex.app.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.drasabex.app.entity.EventFile;
import com.drasabex.app.widgets.DialogUtils;

import java.util.List;

class FileItemClickListener implements AdapterView.OnItemClickListener {

    final OrderEventAdapter owner;
    final List files;

    FileItemClickListener(OrderEventAdapter owner, List files) {
        this.owner = owner;
        this.files = files;
    }

    /**
     * The list is raw, so each element is cast to EventFile; position indexes the same list that
     * was given to the grid's adapter.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        DialogUtils.showPhotoDialog(this.owner.context,
                ((EventFile) this.files.get(position)).getPath(),
                null,
                ((EventFile) this.files.get(position)).getUrl(),
                null);
    }
}
