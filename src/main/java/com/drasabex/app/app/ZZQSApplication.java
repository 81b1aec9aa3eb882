/*
 * The application registers itself for activity lifecycle callbacks, so activities are kept in
 * creation order, oldest first. getCurrentActivity, finishActivities and finishAllActivities all
 * work on that list. The logged-in driver is cached in user: it is loaded lazily from the first
 * user row and replaced or cleared by saveUser, deleteUser and logout. onCreate must have run
 * before anything reads getInstance or the AppConfig folders.
 */
package com.drasabex.app.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.drasabex.app.activities.MainActivity;
import com.drasabex.app.db.DaoFactory;
import com.drasabex.app.entity.LogEntity;
import com.drasabex.app.entity.User;
import com.drasabex.app.utils.AppPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: the logged-in driver, the open activities (the dialogs of the background
 * callbacks attach to the newest), logout, and the app's folders, image loader and map SDK.
 */
public class ZZQSApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static ZZQSApplication instance;
    /**
     * onActivityCreated adds to this list and onActivityDestroyed removes from it, so the last
     * entry is the newest live activity.
     */
    private final List<Activity> activities = new ArrayList<>();
    private User user;

    public static ZZQSApplication getInstance() {
        return instance;
    }

    /**
     * Reads versionCode from com.drasabex.app.AppConfig, a different class from the folder holder
     * in this package.
     */
    public static int getAppVersion() {
        return com.drasabex.app.AppConfig.versionCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registering this early lets onActivityCreated record every activity.
        registerActivityLifecycleCallbacks(this);
        AppConfig.imageDir = folder("images");
        AppConfig.audioDir = folder("audio");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        SDKInitializer.initialize(this);
    }

    /**
     * Creates the folder under the external files folder when it is missing. The mkdirs result is
     * ignored, so on later starts an existing folder is reused as it is.
     */
    private String folder(String name) {
        File folder = new File(getExternalFilesDir(null), name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * The logged-in driver, or null. The same instance is returned until it is saved again or the
     * driver logs out, so callers may change it and then save it.
     */
    public User getUser() {
        if (user == null) {
            // The limit "1" reads only one row. No order is given, so when several rows exist the
            // result is whichever row SQLite returns first.
            List<User> users = DaoFactory.getUserDao(this).query(null, null, null, null, null, null, "1");
            user = users.isEmpty() ? null : users.get(0);
        }
        return user;
    }

    /**
     * Stores the driver and makes it the logged-in one.
     */
    public void saveUser(User user) {
        // A null id marks a driver that was never stored. insert then sets its id from the new
        // row, so the next save updates that row.
        if (user.getId() == null) {
            DaoFactory.getUserDao(this).insert(user);
        } else {
            DaoFactory.getUserDao(this).update(user);
        }
        this.user = user;
    }

    public void deleteUser(User user) {
        DaoFactory.getUserDao(this).delete(user.getId());
        // The cache is cleared only when it holds the same id. Deleting some other driver leaves
        // the logged-in one cached.
        if (this.user != null && this.user.getId() != null && this.user.getId().equals(user.getId())) {
            this.user = null;
        }
    }

    /**
     * Forgets the driver, the login and the driver's orders, so that the next start asks for a login.
     */
    public void logout(Context context) {
        // Empties the user and zz_order tables. Clearing the cached user afterwards keeps getUser
        // from returning a deleted row.
        DaoFactory.getUserDao(this).execSql("delete from user", null);
        DaoFactory.getOrderDao(this).execSql("delete from zz_order", null);
        user = null;
        AppPrefs.clearLogin(this);
    }

    /**
     * Deletes the photos and voice notes this device holds.
     */
    public void clearTempFiles() {
        for (String folder : new String[]{AppConfig.imageDir, AppConfig.audioDir}) {
            // listFiles gives null for a missing folder, and the loop condition then skips it.
            // Only entries directly in the folder are deleted, and a subfolder that is not empty
            // stays.
            File[] files = new File(folder).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * The newest open activity, or null.
     */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void removeActivity(Context context) {
        activities.remove(context);
    }

    /**
     * Finishes every tracked activity but the main screen, which the driver returns to.
     */
    public void finishActivities() {
        // The loop runs over a copy because it removes entries from activities as it goes.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            // finish does not run onActivityDestroyed at once, so the list is cleared here
            // directly. The later destroy callbacks then remove nothing.
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Finishes every activity and ends the process.
     */
    public void exitApp() {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A server response that could not be read is written to the log as an error.
     */
    public void handleDataError() {
        LogEntity log = new LogEntity();
        log.setType("错误事件");
        log.setContent("服务器返回的数据无法解析");
        // Time is stored in epoch milliseconds.
        log.setTime(System.currentTimeMillis());
        DaoFactory.getLogDao(this).insert(log);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
