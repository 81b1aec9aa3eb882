/*
 * A started, unbound service. onStartCommand sets isRunning, starts LocationService and
 * UploadTraceService, and registers a connectivity receiver once per instance. onDestroy clears
 * the flag and unregisters that receiver.
 */
package com.drasabex.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.drasabex.app.receiver.UnOpenReceiver;

/**
 * Keeps the background work of a logged-in driver going: each start makes sure the location and
 * trace upload services run. MainActivity's timer starts it again whenever isRunning is false;
 * a change of the network (UnOpenReceiver) clears the flag, so the services are looked after again.
 */
public class HeartbeatService extends Service {
    /**
     * Set true on every start and false on destroy; code outside this service clears it too, which
     * leads to a fresh start.
     */
    public static boolean isRunning = false;
    private UnOpenReceiver networkReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        startService(new Intent(this, LocationService.class));
        startService(new Intent(this, UploadTraceService.class));
        // Repeated starts reach this line too; the null check keeps a single registration per
        // service instance.
        if (networkReceiver == null) {
            networkReceiver = new UnOpenReceiver();
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // instance registers its receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Unregisters only what onStartCommand registered.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }
}
