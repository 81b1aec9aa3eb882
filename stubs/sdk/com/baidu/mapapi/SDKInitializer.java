package com.baidu.mapapi;

import android.content.Context;

/**
 * STAND-IN for the Baidu map SDK's initializer (the SDK can't be had here): keeps the application
 * context that the geocoder stand-in works with.
 */
public class SDKInitializer {
    static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
