/*
 * Saves a batch pick-up or delivery event off the UI thread, then either submits it or reports a
 * plain save. It updates the current event and reads the form. It then copies operator, position,
 * address, time, remark, damaged and abnormal into every other order's event and writes each one.
 * File rows are gathered into an insert list and an update list. submitAfterSave picks the closing
 * message.
 */
package com.drasabex.app.activities.UploadEvent;

import android.os.Message;

import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;

import java.util.ArrayList;

class BatchPickDeliverySaveThread extends Thread {

    final BatchPickAndDeliveryEventActivity activity;

    BatchPickDeliverySaveThread(BatchPickAndDeliveryEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        activity.eventDao.update(activity.event);
        activity.readInput();
        ArrayList<EventFile> posFiles = new ArrayList<>();
        ArrayList<EventFile> updateFiles = new ArrayList<>();
        // An attachment with a path is bound to this order and event. An id above zero means it
        // already has a row and is updated; otherwise it is inserted.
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
            if (!oe.getOrderId().equals(activity.order.getOrderId())) {
                // Another order's old file rows are deleted before fresh copies are added below,
                // so repeated saves do not stack duplicate copies.
                activity.eventFileDao.execSql("delete from event_file where event_id=?", new String[]{oe.getId() + ""});
                oe.setOperator(activity.event.getOperator());
                oe.setLatitude(activity.event.getLatitude());
                oe.setLongitude(activity.event.getLongitude());
                oe.setAddress(activity.event
                        .getAddress());
                oe.setEventTime(activity.event.getEventTime());
                oe.setRemark(activity.remark);
                oe.setDamaged(activity.damaged);
                oe.setAbnormal(activity.abnormal);
                // Each other order's event gets its own update here. The current event was written
                // at the top of run.
                activity.eventDao.update(oe);
                if (!StringUtils.isEmpty(activity.attachmentFile.getPath())) {
                    EventFile attachmentCopy = new EventFile();
                    attachmentCopy.setType(activity.attachmentFile.getType());
                    attachmentCopy.setOrderId(oe.getOrderId());
                    attachmentCopy.setEventId(oe.getId());
                    attachmentCopy.setPath(activity.attachmentFile.getPath());
                    attachmentCopy.setUploadStatus(100);
                    posFiles.add(attachmentCopy);
                }
                // Each photo is cloned per other event with no id, so it lands in the insert list.
                // Two other orders with three photos add six rows, plus two attachment copies if
                // the attachment has a path.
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
                // The current order's own photos are split by id: stored rows are updated and new
                // ones are inserted.
                for (EventFile ef : activity.eventFiles) {
                    if (ef.getId() > 0) {
                        updateFiles.add(ef);

                    } else {
                        posFiles.add(ef);

                    }
                }
            }
        }
        activity.eventFileDao.insertAll(posFiles);
        activity.eventFileDao.updateAll(updateFiles);
        // With submitAfterSave set, 603 makes the handler call submitEvent. Otherwise 598 shows
        // the saved prompt and closes the screen.
        if (activity.submitAfterSave) {
            Message msg = activity.handler.obtainMessage();
            msg.what = 603;
            activity.handler.sendMessage(msg);
        } else {
            activity.handler.sendEmptyMessage(598);
        }
    }

}
