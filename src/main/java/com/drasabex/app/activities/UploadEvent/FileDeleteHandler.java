/*
 * Handler for the attachment view/delete dialog. On message 99 it deletes the file at the stored
 * position from storage and updates the database, the list and the grid.
 */
package com.drasabex.app.activities.UploadEvent;

import android.os.Handler;
import android.os.Message;

import com.drasabex.app.entity.EventFile;

import java.io.File;

/**
 * 确认后删除附件图片
 */
class FileDeleteHandler extends Handler {
    final AttachmentItemClickListener parent;
    private final int position;

    FileDeleteHandler(AttachmentItemClickListener parent, int position) {
        this.position = position;
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any other message code leaves everything unchanged.
        if (msg.what == 99) { //确认删除图片
            EventFile file = parent.activity.eventFiles.get(position);
            File deleteFile = new File(file.getPath());
            if (deleteFile.exists()) deleteFile.delete();
            // Type 6 entries keep their slot: the path is reset to the "zzqs_config_photo"
            // placeholder and the record is updated, so a later tap opens the picker for that
            // slot. All other types are deleted by path and removed from the list.
            if (file.getType() != 6) {
                parent.activity.eventFileDao.execSql("delete from event_file where file_path=?", new String[]{file.getPath()});
                parent.activity.eventFiles.remove(position);
            } else {
                parent.activity.eventFiles.get(position).setPath("zzqs_config_photo");
                parent.activity.eventFileDao.update(parent.activity.eventFiles.get(position));
            }
            parent.activity.fileAdapter.notifyDataSetChanged();
        }
    }
}
