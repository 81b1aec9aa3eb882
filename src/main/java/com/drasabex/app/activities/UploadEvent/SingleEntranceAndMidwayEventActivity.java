/*
 * Entry page for recording a single arrival or midway handover event against one order. Unlike the
 * batch pages, it keeps the entrance panel visible. saveEvent settles location, time and address,
 * then writes the event to the local database. It links the optional attachmentFile and the
 * eventFiles list to the event id, then calls sendEvents and submits.
 */
package com.drasabex.app.activities.UploadEvent;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.drasabex.app.R;
import com.drasabex.app.entity.EventFile;
import com.drasabex.app.entity.OrderEvent;
import com.drasabex.app.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 到件录入和中转交接录入
 */
public class SingleEntranceAndMidwayEventActivity extends BaseUploadEventActivity {
    @Override
    public void initHandler() {
        handler = new SingleEntranceHandler(this);
    }


    @Override
    public void updateViewsByType() {
        entranceLayout.setVisibility(View.VISIBLE);
        pickupLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        if (eventType.equals("halfway")) {
            statusText.setText(getString(R.string.view_tv_halfway_event));
        } else if (eventType.equals("pickupSign")) {
            statusText.setText(getString(R.string.view_tv_pickup_enter));
        } else {
            statusText.setText(getString(R.string.view_tv_delivery_enter));
        }
    }

    @Override
    public void saveEvent() {
        String remark = remarkEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(remark)) event.setRemark(remark);
        // A zero latitude or longitude means no fix, so locationInfo is used instead, and at most
        // one reverse geocode pauses the save.
        if (event.getLatitude() != 0 && event.getLongitude() != 0) { //已定位
            latitude = event.getLatitude();
            longitude = event.getLongitude();
            if (!StringUtils.isEmpty(event.getEventTime()))
                eventTime = event.getEventTime();
            if (!StringUtils.isEmpty(event.getAddress()))
                address = event.getAddress();
            else if (!geocodeRequested) {
                geocodeRequested = !geocodeRequested;
                LatLng latLng = new LatLng(event.getLatitude(), event.getLongitude());
                geoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                return;
            }

        } else if (locationInfo != null) { //使用最新定位
            latitude = locationInfo.getLatitude();
            longitude = locationInfo.getLongitude();
            eventTime = locationInfo.getTime();
            if (!StringUtils.isEmpty(locationInfo.getAddress()))
                address = locationInfo.getAddress();
            else if (!geocodeRequested) {
                geocodeRequested = !geocodeRequested;
                LatLng latLng = new LatLng(latitude, longitude);
                geoSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                return;
            }
        }
        // An empty time or the epoch string counts as unset and is replaced with the current time.
        if (StringUtils.isEmpty(eventTime) || eventTime.equals("1970-01-01 00:00:00"))
            event.setEventTime(dateFormat.format(new Date()));
        else event.setEventTime(eventTime);
        event.setAddress(address);
        event.setLatitude(latitude);
        event.setLongitude(longitude);
        //将事件保存到本地数据库
        if (event.getId() > 0) {
            eventDao.update(event);
        } else {
            event.setFlag(0);
            event.setOrderId(order.getOrderId());
            event.setMold(eventType);
            eventDao.insert(event);
            // The new id is read back by querying rows for this order, type and status "0" and
            // taking the last one returned. If no row matches, the id is left as it was.
            List<OrderEvent> events = eventDao.rawQuery("select * from order_event where order_id=? and mold=? and status=?", new String[]{event.getOrderId() + "", event.getMold(), "0"});
            if (events.size() > 0) event.setId(events.get(events.size() - 1).getId());

        }
        // The attachment is saved only when it has a path; otherwise the field is replaced by a
        // fresh empty EventFile.
        if (attachmentFile != null && !StringUtils.isEmpty(attachmentFile.getPath())) { //附件随事件一起保存
            attachmentFile.setOrderId(order.getOrderId());
            attachmentFile.setEventId(event.getId());
            if (attachmentFile.getId() > 0) {
                eventFileDao.update(attachmentFile);
            } else {
                eventFileDao.insert(attachmentFile);
            }
        } else attachmentFile = new EventFile();

        // Existing file rows are updated as they stand; only new ones are tied to the event id
        // before being inserted.
        for (EventFile file : eventFiles) {
            if (file.getId() > 0) {
                eventFileDao.update(file);
            } else {
                file.setEventId(event.getId());
                eventFileDao.insert(file);
            }

        }
        // All database writes finish before sendEvents and submitEvent("false") are called.
        sendEvents();
        submitEvent("false");
    }

    @Override
    public void exitPage() {
        finish();
    }
}
