/*
 * Handles taps on the attachment grid of an event upload page. The last cell starts the picker to
 * add a file. Any other cell does one of three things: it reopens the picker to fill an empty
 * slot, drops a record whose file has vanished from storage, or shows a view/delete dialog. When
 * that dialog is confirmed, FileDeleteHandler acts on the tapped position.
 */
package com.drasabex.app.activities.UploadEvent;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drasabex.app.R;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.utils.StringUtils;
import com.drasabex.app.widgets.DialogUtils;

import java.io.File;

/**
 * 附件列表点击处理
 */
class AttachmentItemClickListener implements AdapterView.OnItemClickListener {

    final BaseUploadEventActivity activity;

    AttachmentItemClickListener(BaseUploadEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last item acts as the add button. It opens the picker with request code 10.
        if (position == parent.getCount() - 1) {
            // Set true only for the last cell; every other tap clears it before doing anything
            // else.
            activity.isAddingAttachment = true;
            activity.startAttachmentPicker(10);
        } else { //启动对话框 查看/删除该图
            activity.isAddingAttachment = false;
            EventFile file = activity.eventFiles.get(position);
            // An empty path or the placeholder "zzqs_config_photo" marks a slot with no file yet,
            // so the picker opens and selectedIndex records the tapped slot.
            if (StringUtils.isEmpty(file.getPath()) || file.getPath().equals("zzqs_config_photo")) {
                activity.startAttachmentPicker(10);
                activity.selectedIndex = position;
                return;
            }
            File imageFile = new File(file.getPath());
            if (!imageFile.exists()) { //图片丢失
                Toast.makeText(activity, R.string.prompt_no_photo_in_sdcard, Toast.LENGTH_SHORT).show();
                // The record is removed from the database, the in-memory list and the adapter view
                // together, so the grid stays in step with storage.
                activity.eventFileDao.delete(file.getId());
                activity.eventFiles.remove(position);
                activity.fileAdapter.notifyDataSetChanged();
                return;
            }
            // The position is captured now; FileDeleteHandler reads the list again at that index
            // when the confirmation arrives.
            DialogUtils.showDialog(activity, activity.eventFiles.get(position).getPath(), null, file.getDisplayName(), new FileDeleteHandler(this, position));
        }
    }
}
