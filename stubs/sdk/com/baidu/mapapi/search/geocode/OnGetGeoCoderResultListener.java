package com.baidu.mapapi.search.geocode;

/**
 * STAND-IN for the Baidu geocoding SDK's result listener.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
