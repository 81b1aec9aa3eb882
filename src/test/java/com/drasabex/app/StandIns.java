/*
 * Gives every test a fresh backend. before() clears the app's singletons by reflection and starts
 * a FreightServer seeded from the stub JSON and an UploadHost on system-chosen ports. It then
 * points the app at them through system properties, registers a media-scanner provider and resets
 * the static location state. after() quits the upload thread's looper, closes the database and
 * stops both servers. The static helpers act as the app's screens do (login, order sync, push
 * delivery). They wait by repeatedly idling the main looper, because callbacks posted there run
 * only when it is idled.
 */
package com.drasabex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.api.UpdateChecker;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.Order;
import com.drasabex.app.entity.User;
import com.drasabex.app.service.FileUploadThread;
import com.drasabex.app.service.LocationService;
import com.igexin.sdk.PushConsts;
import com.drasabex.app.db.AppDatabase;

import freight.FreightServer;
import freight.UploadHost;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test rule: a fresh freight server and upload host stand-in on free loopback ports, the app
 * pointed at them, and the app's singletons reset, for each test.
 */
public class StandIns extends ExternalResource {
    /**
     * Collects everything the freight server prints; the PrintStream wrapping it flushes
     * automatically and writes UTF-8.
     */
    public final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
    public FreightServer server;
    public UploadHost uploads;

    @Override
    protected void before() throws Throwable {
        // Each of these classes keeps its singleton in a static field named instance. Nulling it
        // stops anything cached by an earlier test from carrying over. A class without that field
        // fails the test with NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{AppDatabase.class, ApiClient.class, FileUploadThread.class, UpdateChecker.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = new FreightServer(FreightServer.readSeed("stubs/server/seed.json"), new PrintStream(serverOutput, true, "UTF-8"));
        // Port 0 lets the system pick a free port, so url() is only meaningful after start.
        server.start(0);
        uploads = new UploadHost();
        uploads.start(0);
        // These are set after both servers have started, so the URLs carry the ports actually
        // chosen.
        System.setProperty("api.base.url", server.url());
        System.setProperty("upload.host.url", uploads.url());
        // Calls to the MediaStore authority during the test resolve to MediaScanner below.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // These are statics of LocationService and survive from one test to the next in the same
        // JVM unless reset here.
        LocationService.lastTrace = null;
        LocationService.isLocated = false;
    }

    @Override
    protected void after() {
        try {
            // The upload thread's handler runs on a looper of its own. Quitting that looper ends
            // its loop so it does not outlive the test. The singleton and its handler are both
            // null-checked, because a test may never have started the thread.
            Field instance = FileUploadThread.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object thread = instance.get(null);
            Field handler = FileUploadThread.class.getDeclaredField("handler");
            handler.setAccessible(true);
            if (thread != null && handler.get(thread) != null) {
                ((android.os.Handler) handler.get(thread)).getLooper().quit();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field surfaces as a test error rather than leaving the thread
            // running.
            throw new AssertionError(e);
        }
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        server.stop();
        uploads.stop();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(Callable<Boolean> condition) {
        // The deadline is wall-clock time. Each round idles the main looper so posted callbacks
        // run, then sleeps 10 ms so background threads can progress. A condition that is already
        // true returns without idling.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, which is an Error and not an Exception, so it
                    // passes the catch below unwrapped. The catch only wraps what the condition or
                    // the sleep throws.
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs the driver in as LoginActivity does and keeps it as the logged-in user.
     */
    public static User login(String phone, String password) {
        Result result = new Result();
        // The login goes through ApiClient as the login screen's does. await returns once either
        // callback has fired. If the login fails, success stays null, so null is what gets saved
        // and returned.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).login(phone, password, result);
        User user = (User) result.await().success;
        ZZQSApplication.getInstance().saveUser(user);
        return user;
    }

    /**
     * Logs the first driver in and stores the orders of the given statuses as the main screen's
     * sync stores them.
     */
    @SuppressWarnings("unchecked")
    public static void storeOrders(String... statuses) {
        // The orders fetched are the first seeded driver's, filtered by the given statuses with
        // the driver role. They are inserted into the local order table as one list.
        login("13800000001", "123456");
        Result orders = new Result();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).getOrders(statuses, "driver", orders);
        DaoFactory.getOrderDao(RuntimeEnvironment.getApplication()).insertAll((List<Order>) orders.await().success);
    }

    /**
     * Delivers a push message as the push service does, to the app's push receiver.
     */
    public static void push(String message) throws Exception {
        // The broadcast is limited to the app's own package. It carries the push SDK's
        // GET_MSG_DATA command, with the message as UTF-8 bytes under payload. Idling afterwards
        // means the receiver has run by the time this returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.zzqsdriver")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA).putExtra("payload", message.getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper's clock run on.
     */
    public static void idleFor(long millis) {
        // Unlike the plain idle() in await, this advances the looper's clock, so posts delayed by
        // up to millis also run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * A callback that keeps what it was given.
     */
    public static class Result implements ApiClient.ResultCallback {
        /**
         * Both fields stay null until a callback fires; whichever is set first ends await.
         */
        public Object success;
        public Object failure;

        @Override
        public void onSuccess(Object result) {
            success = result;
        }

        @Override
        public void onFailure(Object result) {
            failure = result;
        }

        public Result await() {
            // Polls through StandIns.await, so a request that never answers fails after ten
            // seconds.
            StandIns.await(() -> success != null || failure != null);
            return this;
        }
    }

    /**
     * The device's media scanner, which the framework asks to index a camera's output file.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call, whatever its method or extras, is answered with a file Uri for the path
            // given as arg, under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Queries and writes are not served: they answer null or zero.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
