/*
 * One callback per location fix.
 */
package com.baidu.location;

/**
 * STAND-IN for the Baidu location SDK's listener.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
