package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the Baidu geocoding SDK (a map server that can't be had here): hands the lookup on
 * to Android's own Geocoder, off the main thread, and reports to the listener on the main thread.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option.location == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
                        address(option.location.latitude, option.location.longitude));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }.start();
        return true;
    }

    /**
     * The first address line Android's Geocoder gives, or null.
     */
    public static String address(double latitude, double longitude) {
        try {
            // Android's Geocoder in a Chinese locale takes the place of Baidu's lookup. The call
            // blocks until the lookup ends, so both callers run it on a thread of their own.
            List<Address> addresses = new Geocoder(SDKInitializer.getContext(), Locale.CHINA)
                    .getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
