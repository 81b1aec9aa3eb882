/*
 * When started, its work runs on its own thread. It reads the photo screen's fields and
 * OrdersOperationActivity's static location, then hands back to the screen through its handler.
 */
package com.drasabex.app.activities;

import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.OrderEvent;

import java.util.List;

/**
 * Saves the photos of the photo screen for every order of a batch: each order's open event gets
 * its own rows of the same files, in place of the ones of this kind it had, and the batch
 * screen's last location. Message 999 ends the screen.
 */
class SaveThread extends Thread {
    final ShootPhotosActivity activity;

    SaveThread(ShootPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Goods photos are kind "1" and every other photo type is "2"; only rows of that kind are
        // deleted, so photos of the other kind stay.
        String mold = activity.photoType == ShootPhotosActivity.TYPE_GOODS ? "1" : "2";
        for (OrderEvent event : activity.events) {
            activity.eventFileDao.execSql("delete from event_file where event_id=? and mold=?", new Object[]{event.getId(), mold});
            // The same EventFile objects are relabelled for each event before insert, so each
            // order's rows name its own order and event.
            for (EventFile file : (List<EventFile>) activity.eventFiles) {
                file.setOrderId(event.getOrderId());
                file.setEventId(event.getId());
                activity.eventFileDao.insert(file);
            }
            // A zero latitude or longitude counts as no fix, and the event then keeps its old
            // place and time.
            if (OrdersOperationActivity.latitude != 0 && OrdersOperationActivity.longitude != 0) {
                event.setLatitude(OrdersOperationActivity.latitude);
                event.setLongitude(OrdersOperationActivity.longitude);
                event.setEventTime(activity.dateFormat.format(new java.util.Date(OrdersOperationActivity.lastLocationTime)));
            }
            if (OrdersOperationActivity.currentAddress != null) {
                event.setAddress(OrdersOperationActivity.currentAddress);
            }
            activity.eventDao.update(event);
        }
        activity.handler.sendEmptyMessage(999);
    }
}
