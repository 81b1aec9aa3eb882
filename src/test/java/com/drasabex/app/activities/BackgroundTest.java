/*
 * Checks the app's background parts against the local servers: push registration and push
 * messages, the heartbeat, guardian and trace upload services, and the WeChat callback alias.
 * Services and receivers are started directly through Robolectric. startedServices reads what they
 * started from the application's shadow and drains that queue, so each call returns only services
 * started since the previous call. assertCancelled checks by reflection that a timer ended with
 * its owner. Results are read from the server's live data and the local DAOs.
 */
package com.drasabex.app.activities;

import static com.drasabex.app.activities.StartTest.launch;
import static com.drasabex.app.activities.StartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.drasabex.app.R;
import com.drasabex.app.StandIns;
import com.drasabex.app.activities.wxapi.WXEntryActivity;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.DriverTrace;
import com.drasabex.app.entity.LogEntity;
import com.drasabex.app.entity.Order;
import com.drasabex.app.receiver.PushReceiver;
import com.drasabex.app.service.GuardianService;
import com.drasabex.app.service.HeartbeatService;
import com.drasabex.app.service.LocationService;
import com.drasabex.app.service.UploadTraceService;
import com.drasabex.app.utils.AppPrefs;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Rule
    public final StandIns standIns = new StandIns();
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes what it returns, so the loop ends at null and an immediate
        // second call returns an empty list.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void thePushIdIsRegisteredAtLoginAndPushedOrdersAreStoredNotifiedAndALogoutObeyed() throws Exception {
        // Clearing the id first means the assertion below shows that initialize produced a new
        // one.
        PushReceiver.deviceId = null;
        PushManager.getInstance().initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(PushReceiver.deviceId);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.mobile_phone, "13800000001");
        type(login, R.id.password, "123456");
        login.findViewById(R.id.commitLogin).performClick();
        JSONObject driver = standIns.server.data().getJSONArray("drivers").getJSONObject(0);
        // The screen login must send the device id, which the server stores as device_id on driver
        // 0.
        StandIns.await(() -> PushReceiver.deviceId.equals(driver.optString("device_id")));

        // A new_order push for the driver role must post a notification with the new_order sound
        // that opens MainActivity, and store order o1 with state 100.
        StandIns.push("{\"type\":\"new_order\",\"role\":\"driver\"}");
        StandIns.await(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("android.resource://com.drasabex.app/" + R.raw.new_order, notification.sound.toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        List<Order> stored = DaoFactory.getOrderDao(app).query(null, "order_id=?", new String[]{"o1"}, null, null, null, null);
        assertEquals(100, stored.get(0).getState());

        // A fresh login screen is the current activity when the logout push arrives. Confirming
        // its dialog clears the user and starts LoginActivity from that screen.
        LoginActivity current = launch(LoginActivity.class, new Intent());
        StandIns.push("{\"type\":\"logout\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ZZQSApplication.getInstance().getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushIdThatComesAfterTheLoginIsRegisteredThen() throws Exception {
        StandIns.login("13800000001", "123456");
        // The id is cleared after login. This covers registration arriving while a user is already
        // logged in: the id must reach both the server and the saved user.
        PushReceiver.deviceId = null;
        PushManager.getInstance().initialize(app);
        JSONObject driver = standIns.server.data().getJSONArray("drivers").getJSONObject(0);
        StandIns.await(() -> PushReceiver.deviceId != null && PushReceiver.deviceId.equals(driver.optString("device_id")));
        StandIns.await(() -> PushReceiver.deviceId.equals(ZZQSApplication.getInstance().getUser().getDeviceId()));
    }

    @Test
    public void theHeartbeatKeepsTheServicesGoingAndANetworkChangeWakesItAgain() throws Exception {
        StandIns.login("13800000001", "123456");
        // Reset so the assertion after startCommand shows that the service set it.
        HeartbeatService.isRunning = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // This call also drains the queue, so the next call sees only what the heartbeat itself
        // starts.
        assertTrue(startedServices().contains(HeartbeatService.class.getName()));

        Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
        assertTrue(HeartbeatService.isRunning);
        List<String> started = startedServices();
        assertTrue(started.contains(LocationService.class.getName()));
        assertTrue(started.contains(UploadTraceService.class.getName()));
        // After the connectivity broadcast is handled, isRunning must read false.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!HeartbeatService.isRunning);

        // the main screen's heartbeat timer ends with the screen
        main.destroy();
        // Destroying MainActivity must have cancelled its heartbeatTimer.
        assertCancelled(main.get(), "heartbeatTimer");
    }

    /**
     * A cancelled timer refuses new tasks.
     */
    private static void assertCancelled(Object owner, String timerField) throws Exception {
        // Timer.schedule throws IllegalStateException only once the timer is cancelled. A live
        // timer would accept the empty task, and the assertion would then fail.
        Field field = owner.getClass().getDeclaredField(timerField);
        field.setAccessible(true);
        Timer timer = (Timer) field.get(owner);
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void theGuardianStartsAgainTheServicesThatStopped() {
        HeartbeatService.isRunning = false;
        UploadTraceService.running = false;
        // Drains earlier starts so the wait below sees only what the guardian starts.
        startedServices();
        Robolectric.buildService(GuardianService.class).create().startCommand(0, 1);
        // Waits until both services flagged as stopped above have been started again. The
        // guardian's start must also be the first row in the log table.
        StandIns.await(() -> {
            List<String> started = startedServices();
            return started.contains(HeartbeatService.class.getName()) && started.contains(UploadTraceService.class.getName());
        });
        assertEquals("保护服务启动", DaoFactory.getLogDao(app).query(null, null, null, null, null, null, null).get(0).getContent());
    }

    /**
     * Stores one trace at the given latitude, with a fixed longitude and time.
     */
    private void storeTrace(double latitude) {
        DriverTrace trace = new DriverTrace();
        trace.setLatitude(latitude);
        trace.setLongitude(121.5);
        trace.setTime("2016-05-01 09:30:00");
        DaoFactory.getDriverTraceDao(app).insert(trace);
    }

    @Test
    public void tracesAreSentAfterARenewedTokenAndRemoved() throws Exception {
        StandIns.login("13800000001", "123456");
        // The saved login now carries the token stale. The upload must succeed regardless, which
        // the test name takes as a renewed token.
        AppPrefs.saveLogin(app, "stale", "13800000001", "123456");
        storeTrace(31.2);
        storeTrace(31.3);
        ServiceController<UploadTraceService> service = Robolectric.buildService(UploadTraceService.class).create().startCommand(0, 1);
        // Waits for the local trace table to empty, then checks that the server received both
        // traces.
        StandIns.await(() -> DaoFactory.getDriverTraceDao(app).query(null, null, null, null, null, null, null).isEmpty());
        assertEquals(2, standIns.server.data().getJSONArray("traces").length());
        // the upload timer ends with the service
        service.destroy();
        assertCancelled(service.get(), "timer");
    }

    @Test
    public void flowLogsAreSentAndCleared() throws Exception {
        StandIns.login("13800000001", "123456");
        LogEntity log = new LogEntity();
        log.setType("流程事件");
        log.setContent("文件上传线程开始运行");
        log.setTime(System.currentTimeMillis());
        DaoFactory.getLogDao(app).insert(log);
        // The same upload service sends flow logs. The row leaves the local table once the server
        // lists it under flow_logs.
        Robolectric.buildService(UploadTraceService.class).create().startCommand(0, 1);
        StandIns.await(() -> DaoFactory.getLogDao(app).query(null, "content=?", new String[]{"文件上传线程开始运行"}, null, null, null, null).isEmpty());
        assertEquals("文件上传线程开始运行", standIns.server.data().getJSONArray("flow_logs").getJSONObject(0).getString("content"));
    }

    @Test
    public void aFailedTraceUploadKeepsTheTracesForTheNextRound() {
        StandIns.login("13800000001", "123456");
        storeTrace(31.2);
        // With the server stopped the upload fails. The wait ends when an error event is logged,
        // and the single stored trace must still be there.
        standIns.server.stop();
        Robolectric.buildService(UploadTraceService.class).create().startCommand(0, 1);
        StandIns.await(() -> !DaoFactory.getLogDao(app).query(null, "type=?", new String[]{"错误事件"}, null, null, null, null).isEmpty());
        assertEquals(1, DaoFactory.getDriverTraceDao(app).query(null, null, null, null, null, null, null).size());
    }

    @Test
    public void weChatReachesItsCallbackScreenUnderTheNameItLooksFor() throws Exception {
        // The alias under the package's wxapi name must be exported and target WXEntryActivity,
        // which finishes as soon as it is set up.
        ActivityInfo alias = app.getPackageManager().getActivityInfo(new ComponentName(app, "com.drasabex.app.wxapi.WXEntryActivity"), 0);
        assertTrue(alias.exported);
        assertEquals(WXEntryActivity.class.getName(), alias.targetActivity);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
