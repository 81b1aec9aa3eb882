/*
 * Entry page for recording pickup or delivery events in batch. The page labels itself by
 * eventType, collects location, time, address, remark and the pickup flag into the event, and
 * hands the event to BatchPickDeliverySaveThread. Leaving by the back key or exitPage closes the
 * page directly when there are no attachments and no remark. Otherwise it saves first.
 */
package com.drasabex.app.activities.UploadEvent;

import android.view.KeyEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.drasabex.app.R;
import com.drasabex.app.utils.StringUtils;

import java.util.Date;

/**
 * 批量取件和送达事件录入
 */
public class BatchPickAndDeliveryEventActivity extends BaseUploadEventActivity {
    @Override
    public void initHandler() {
        handler = new BatchPickDeliveryHandler(this);
    }

    @Override
    public void updateViewsByType() {
        entranceLayout.setVisibility(View.GONE);
        pickupLayout.setVisibility(View.GONE);
        // For "pickup" only the label changes, since pickupLayout is already hidden above; any
        // other type also hides pickupOnlyView.
        if (eventType.equals("pickup")) {
            pickupLayout.setVisibility(View.GONE);
            statusText.setText(getString(R.string.view_tv_pickup));
        } else {
            pickupOnlyView.setVisibility(View.GONE);
            statusText.setText(getString(R.string.view_tv_delivery));
        }
    }

    @Override
    public void saveEvent() {
        // The progress dialog appears only while saving is false. exitPage and the back key clear
        // the flag before calling here, so leaving the page through them always shows it.
        if (!saving) {
            progressDialog.setMessage(getString(R.string.prompt_dl_saving_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        String remark = remarkEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(remark)) event.setRemark(remark);
        // A zero coordinate means no fix, so locationInfo is used instead, and at most one reverse
        // geocode is requested before saving continues.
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
                // Returns with the progress dialog still showing and nothing saved yet.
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
        if (StringUtils.isEmpty(eventTime) || eventTime.equals("1970-01-01 00:00:00"))
            event.setEventTime(dateFormat.format(new Date()));
        else event.setEventTime(eventTime);
        event.setAddress(address);
        event.setLatitude(latitude);
        event.setLongitude(longitude);
        // The pickup checkbox state is stored on the event as 1 when checked and 0 otherwise.
        event.setFlag(pickupChecked ? 1 : 0);

        new BatchPickDeliverySaveThread(this).start();
    }

    @Override
    public void exitPage() {
        saving = false;
        // With no attachments and an empty remark there is nothing to keep, so the page closes;
        // otherwise the event is saved first.
        if (eventFiles.size() <= 0 && StringUtils.isEmpty(remarkEdit.getText().toString().trim()))
            finish();
        else saveEvent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as exitPage. It returns true to consume the key, so
        // the default back handling does not also close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saving = false;
            if (eventFiles.size() <= 0 && StringUtils.isEmpty(remarkEdit.getText().toString().trim()))
                finish();
            else saveEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
