/*
 * Saves a batch entrance or midway event off the UI thread, then asks the handler to submit it. It
 * updates the activity's own event and reads the form. It then spreads the attachment and photos
 * across the other orders' events. Files are sorted into rows to insert and rows to update, and
 * each list is written in one call. The thread ends by sending 603, which BatchEntranceHandler
 * turns into submitEvent.
 */
package com.drasabex.app.activities.UploadEvent;

import android.os.Message;

import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;

import java.util.ArrayList;

class BatchEntranceSaveThread extends Thread {

    final BatchEntranceAndMidwayEventActivity activity;

    BatchEntranceSaveThread(BatchEntranceAndMidwayEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        activity.eventDao.update(activity.event);
        // readInput runs before the loop that copies activity.remark, damaged and abnormal into
        // other orders' events.
        activity.readInput();
        ArrayList<EventFile> posFiles = new ArrayList<>();
        ArrayList<EventFile> updateFiles = new ArrayList<>();
        // An attachment with a path is bound to this order and event. An id above zero means it
        // already has a row, so it is updated rather than inserted.
        if (activity.attachmentFile != null && !StringUtils.isEmpty(activity.attachmentFile.getPath())) {
            activity.attachmentFile.setOrderId(activity.order.getOrderId());
            activity.attachmentFile.setEventId(activity.event.getId());
            if (activity.attachmentFile.getId() > 0) {
                updateFiles.add(activity.attachmentFile);
            } else {
                posFiles.add(activity.attachmentFile);
            }
        } else {
            // A missing or pathless attachment is replaced by a blank EventFile. The getPath check
            // inside the loop then has an object to read and finds no path.
            activity.attachmentFile = new EventFile();
        }
        for (OrderEvent oe : activity.events) {
            // For another order's event, its old file rows are deleted and fresh copies are built
            // with no id and upload status 100, so they are inserted. The current order's own
            // photos keep their rows and are split by id into updates and inserts.
            if (!oe.getOrderId().equals(activity.order.getOrderId())) {
                activity.eventFileDao.execSql("delete from event_file where event_id=?", new String[]{oe.getId() + ""});
                oe.setOperator(activity.event.getOperator());
                oe.setLatitude(activity.event.getLatitude());
                oe.setLongitude(activity.event.getLongitude());
                oe.setEventTime(activity.event.getEventTime());
                oe.setRemark(activity.remark);
                oe.setDamaged(activity.damaged);
                oe.setAbnormal(activity.abnormal);
                if (!StringUtils.isEmpty(activity.attachmentFile.getPath())) {
                    EventFile attachmentCopy = new EventFile();
                    attachmentCopy.setType(activity.attachmentFile.getType());
                    attachmentCopy.setOrderId(oe.getOrderId());
                    attachmentCopy.setEventId(oe.getId());
                    attachmentCopy.setPath(activity.attachmentFile.getPath());
                    attachmentCopy.setUploadStatus(100);
                    posFiles.add(attachmentCopy);
                }
                // Each photo is cloned once per other event. For example, two other orders and
                // three photos give six new rows, plus two attachment copies if the attachment has
                // a path.
                for (EventFile ef : activity.eventFiles) {
                    EventFile createdFile = new EventFile();
                    createdFile.setPath(ef.getPath());
                    createdFile.setTitle(ef.getTitle());
                    createdFile.setType(ef.getType());
                    createdFile.setOrderId(oe.getOrderId());
                    createdFile.setEventId(oe.getId());
                    createdFile.setUploadStatus(100);
                    posFiles.add(createdFile);
                }
            } else {
                for (EventFile ef : activity.eventFiles) {
                    if (ef.getId() > 0) {
                        updateFiles.add(ef);

                    } else {
                        posFiles.add(ef);

                    }
                }
            }
        }
        // Inserts run before updates. Either list may be empty, for example a single-order batch
        // with no new photos.
        activity.eventFileDao.insertAll(posFiles);
        activity.eventFileDao.updateAll(updateFiles);
        Message msg = activity.handler.obtainMessage();
        msg.what = 603;
        activity.handler.sendMessage(msg);
    }

}
