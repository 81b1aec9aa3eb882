/*
 * Compresses and stores a photo off the UI thread and records it as an event file. The photo is
 * decoded at reduced size, rotated by its stored orientation, and saved back over the same path.
 * If that fails, the file is deleted and 604 is sent. On success, a new photo becomes a new
 * EventFile that is appended and inserted, while a retaken photo only updates the entry being
 * edited. Either way, 599 then refreshes the list.
 */
package com.drasabex.app.activities.UploadEvent;

import android.graphics.Bitmap;

import com.drasabex.app.entity.EventFile;
import com.drasabex.app.utils.FileDownloader;

class PhotoSaveThread extends Thread {

    final BaseUploadEventActivity activity;
    /**
     * A type of 20 records the photo as file type 5 and flips the toggle. Any other value gives
     * file type 7.
     */
    final int type;

    PhotoSaveThread(BaseUploadEventActivity activity, final int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        super.run();
        Bitmap originalBitmap = FileDownloader.decodeSampledBitmap(
                activity.photoFile.getAbsolutePath(), 50, 600, 800);

        boolean isSaveSuccess = FileDownloader.saveBitmap(FileDownloader.rotateBitmap(
                FileDownloader.readPictureDegree(activity.photoFile.getAbsolutePath()), originalBitmap),
                activity.photoFile.getAbsolutePath(), 50);
        // When the save fails, the photo file is removed if present and no EventFile is created or
        // changed.
        if (!isSaveSuccess) {
            if (activity.photoFile != null)
                if (activity.photoFile.exists()) {
                    activity.photoFile.delete();
                }
            activity.handler.sendEmptyMessage(604);
        } else {
            if (activity.isNewPhoto) {
                EventFile file = new EventFile();
                file.setOrderId(activity.event.getOrderId());
                file.setEventId(activity.event.getId());
                file.setUploadStatus(99);
                file.setPath(activity.photoFile.getAbsolutePath());
                if (type == 20) {// 货损
                    file.setType(5);
                    file.setTitle("货损");
                    // Message 0 reaches ToggleHandler, which flips toggleOn on the UI thread.
                    activity.toggleHandler.sendEmptyMessage(0);
                } else {
                    file.setType(7);
                    String title = "追加";
                    // The title follows the event type. An unknown type keeps the default title
                    // set just above.
                    switch (activity.eventType) {
                        case "pickupSign":
                            title = "提货进场";
                            break;
                        case "pickup":
                            title = "提货";
                            break;
                        case "deliverySign":
                            title = "交货进场";
                            break;
                        case "delivery":
                            title = "交货";
                            break;
                        case "halfway":
                            title = "中途事件";
                            break;
                        default:
                            break;
                    }
                    file.setTitle(title);
                }
                // The file is added to the list before its insert. The id returned by insert is
                // then set on that same object, so later saves see an id above zero and update it.
                activity.eventFiles.add(activity.eventFiles.size(), file);
                file.setId(
                        (int) activity.eventFileDao
                                .insert(file));
                // Clearing isNewPhoto sends the next save down the edit branch unless the flag is
                // set again.
                activity.isNewPhoto = false;
            } else {
                // editingPhotoIndex must point into eventFiles. That entry gets the new path and
                // its row is updated.
                activity.eventFiles.get(activity.editingPhotoIndex)
                        .setPath(activity.photoFile.getAbsolutePath());
                EventFile file = activity.eventFiles.get(activity.editingPhotoIndex);
                file.setPath(activity.photoFile.getAbsolutePath());
                activity.eventFileDao.update(file);
            }
            activity.handler.sendEmptyMessage(599);
        }
    }

}
