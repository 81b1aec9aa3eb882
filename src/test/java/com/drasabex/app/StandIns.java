package com.drasabex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drasabex.app.api.ApiClient;
import com.drasabex.app.app.ZZQSApplication;
import com.drasabex.app.entity.User;
import com.drasabex.app.service.FileUploadThread;
import com.drasabex.app.db.AppDatabase;

import freight.FreightServer;
import freight.UploadHost;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test rule: a fresh freight server and upload host stand-in on free loopback ports, the app
 * pointed at them, and the app's singletons reset, for each test.
 */
public class StandIns extends ExternalResource {
    public final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
    public FreightServer server;
    public UploadHost uploads;

    @Override
    protected void before() throws Throwable {
        for (Class<?> type : new Class<?>[]{AppDatabase.class, ApiClient.class, FileUploadThread.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = new FreightServer(FreightServer.readSeed("stubs/server/seed.json"), new PrintStream(serverOutput, true, "UTF-8"));
        server.start(0);
        uploads = new UploadHost();
        uploads.start(0);
        System.setProperty("api.base.url", server.url());
        System.setProperty("upload.host.url", uploads.url());
    }

    @Override
    protected void after() {
        try {
            Field instance = FileUploadThread.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object thread = instance.get(null);
            Field handler = FileUploadThread.class.getDeclaredField("handler");
            handler.setAccessible(true);
            if (thread != null && handler.get(thread) != null) {
                ((android.os.Handler) handler.get(thread)).getLooper().quit();
            }
        } catch (ReflectiveOperationException e) {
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
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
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
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).login(phone, password, result);
        User user = (User) result.await().success;
        ZZQSApplication.getInstance().saveUser(user);
        return user;
    }

    /**
     * Lets the main looper's clock run on.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * A callback that keeps what it was given.
     */
    public static class Result implements ApiClient.ResultCallback {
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
            StandIns.await(() -> success != null || failure != null);
            return this;
        }
    }
}
