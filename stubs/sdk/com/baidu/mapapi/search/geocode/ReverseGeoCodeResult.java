package com.baidu.mapapi.search.geocode;

/**
 * STAND-IN for the Baidu geocoding SDK's place-to-address result.
 */
public class ReverseGeoCodeResult {
    private final String address;

    ReverseGeoCodeResult(String address) {
        this.address = address;
    }

    /**
     * The address, or null when none was found.
     */
    public String getAddress() {
        return address;
    }
}
