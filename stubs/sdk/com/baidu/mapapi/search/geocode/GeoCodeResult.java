package com.baidu.mapapi.search.geocode;

/**
 * STAND-IN for the Baidu geocoding SDK's address-to-place result (the app asks for none).
 */
public class GeoCodeResult {
}
