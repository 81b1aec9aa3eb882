package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * STAND-IN for the Baidu location SDK's client (a device service that can't be had here): hands
 * the work on to Android's LocationManager (GPS when allowed, and the network provider) and, for
 * the address, to Android's Geocoder, then reports each fix to the registered listeners on the
 * main thread.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            new Thread() {
                @Override
                public void run() {
                    final BDLocation fix = new BDLocation(
                            LocationManager.GPS_PROVIDER.equals(location.getProvider())
                                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                            location.getLatitude(), location.getLongitude(),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(location.getTime())),
                            option.needAddress ? GeoCoder.address(location.getLatitude(), location.getLongitude()) : null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                                listener.onReceiveLocation(fix);
                            }
                        }
                    });
                }
            }.start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (option.openGps) {
                // Baidu's SDK treats a scan span of 0, its default, as a request for a single fix.
                // Here the span goes to requestLocationUpdates as a minimum interval, so 0 keeps
                // fixes coming as often as the provider gives them, until stop().
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, updates, Looper.getMainLooper());
            }
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0, updates, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            started = false;
        }
    }

    public void stop() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
