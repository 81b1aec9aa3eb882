package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * STAND-IN for the Getui push SDK (a push service that can't be had here). initialize() gives the
 * device a client id, kept from then on, and hands it to the app the way the SDK does: a broadcast
 * with the action "com.igexin.sdk.action." + the PUSH_APPID meta-data of the manifest, whose
 * extras hold PushConsts.CMD_ACTION = GET_CLIENTID and "clientid". Messages come the same way
 * with GET_MSG_DATA and "payload"; no push server stands behind this one.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            // Getui's client id comes from its push server. Here it is a random dash-free UUID
            // made on the device and kept in shared preferences until app data is cleared.
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        String appId = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appId = info.metaData == null ? "" : info.metaData.getString("PUSH_APPID", "");
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }
}
