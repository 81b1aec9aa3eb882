/*
 * Holds one recorded driver position as plain fields with getters and setters and no other logic.
 * EntityDbHelper.tableName names its table driver_trace, and latitude and longitude, as doubles,
 * get REAL columns.
 */
package com.drasabex.app.entity;

/**
 * A located position of the driver, with its address and time ("yyyy-MM-dd HH:mm:ss").
 */
public class DriverTrace {
    /**
     * Left out of the columns by EntityDbHelper, which writes _id instead.
     */
    int id;
    double latitude;
    double longitude;
    String address;
    String time;

    public DriverTrace() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
