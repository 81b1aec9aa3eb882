/*
 * Entry page for recording arrival or midway handover events in batch, built on
 * BaseUploadEventActivity. updateViewsByType hides the entrance, pickup and extra panels and
 * labels the page by eventType. saveEvent takes coordinates, time and address from the event's own
 * fix or from the latest location, and may pause once for a reverse geocode. It then writes these
 * values into the event and starts BatchEntranceSaveThread.
 */
package com.drasabex.app.activities.UploadEvent;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.drasabex.app.R;
import com.drasabex.app.utils.StringUtils;

import java.util.Date;

/**
 * 批量到件和中转事件录入
 */
public class BatchEntranceAndMidwayEventActivity extends BaseUploadEventActivity {
    @Override
    public void initHandler() {
        handler = new BatchEntranceHandler(this);
    }

    @Override
    public void updateViewsByType() {
        entranceLayout.setVisibility(View.GONE);
        pickupLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        // "halfway" and "pickupSign" get their own labels; any other type, including an unknown
        // one, gets the delivery entry label.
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
        // A coordinate of exactly 0 on either axis counts as no fix, so locationInfo is tried
        // next. If that is also null, the activity's current latitude, longitude, time and address
        // fields are used as they stand.
        if (event.getLatitude() != 0 && event.getLongitude() != 0) { //已定位
            latitude = event.getLatitude();
            longitude = event.getLongitude();
            if (!StringUtils.isEmpty(event.getEventTime()))
                eventTime = event.getEventTime();
            if (!StringUtils.isEmpty(event.getAddress()))
                address = event.getAddress();
            else if (!geocodeRequested) {
                // saveEvent returns here without saving. On a later call the flag is already true,
                // so this branch is skipped and saving proceeds even if the address is still
                // empty.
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
        // An empty time or the epoch string counts as unset and is replaced with the current time
        // formatted by dateFormat.
        if (StringUtils.isEmpty(eventTime) || eventTime.equals("1970-01-01 00:00:00"))
            event.setEventTime(dateFormat.format(new Date()));
        else event.setEventTime(eventTime);
        event.setAddress(address);
        event.setLatitude(latitude);
        event.setLongitude(longitude);

        // Saving runs on a separate thread, started only after every field has been set on the
        // event.
        new BatchEntranceSaveThread(this).start();
    }

    @Override
    public void exitPage() {
        finish();
    }
}
