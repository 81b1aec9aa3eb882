/*
 * Fields are final and set only by the package-private constructor, so a fix cannot change once
 * made.
 */
package com.baidu.location;

/**
 * STAND-IN for the Baidu location SDK's fix: where, how it was found (61 GPS, 161 network), when
 * ("yyyy-MM-dd HH:mm:ss") and, when asked for, its address.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String time;
    private final String address;

    BDLocation(int locType, double latitude, double longitude, String time, String address) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public boolean hasAddr() {
        return address != null;
    }

    public String getAddrStr() {
        return address;
    }
}
