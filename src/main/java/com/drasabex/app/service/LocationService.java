/*
 * Holds one Baidu LocationClient per service instance, set up on the first start. The client uses
 * high-accuracy mode, bd09ll coordinates, addresses and GPS. Each callback that carries a GPS or
 * network fix becomes a DriverTrace, published through the static lastTrace and isLocated fields
 * and inserted through the driver-trace DAO. onDestroy detaches the listener and stops the client.
 */
package com.drasabex.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.DriverTrace;

/**
 * Locates the driver once a minute while it runs. Each fix becomes lastTrace, which the event
 * screens stamp their events with, and is stored as a DriverTrace for UploadTraceService to send.
 */
public class LocationService extends Service implements BDLocationListener {
    /**
     * True once lastTrace holds a fix.
     */
    public static boolean isLocated = false;
    /**
     * Replaced on each accepted fix and never changed in place; null until the first fix, and
     * isLocated turns true just after it is set.
     */
    public static DriverTrace lastTrace;
    private LocationClient locationClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts find the client already built and only return, so the options are set once.
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            // The scan span is in milliseconds: 60000 gives the fix once a minute.
            option.setScanSpan(60000);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(this);
            locationClient.start();
        }
        return START_STICKY;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Any other result type is dropped, so neither lastTrace nor the stored traces change.
        if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation) {
            return;
        }
        DriverTrace trace = new DriverTrace();
        trace.setLatitude(location.getLatitude());
        trace.setLongitude(location.getLongitude());
        trace.setAddress(location.getAddrStr());
        trace.setTime(location.getTime());
        lastTrace = trace;
        isLocated = true;
        // The row stays in the table until TraceUploadHandler's upload succeeds and deletes it.
        DaoFactory.getDriverTraceDao(this).insert(trace);
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            // The listener is removed before the client stops, so no further fix reaches this
            // instance.
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        super.onDestroy();
    }
}
