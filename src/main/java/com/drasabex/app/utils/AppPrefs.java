/*
 * Static helpers over one private SharedPreferences file, always opened through the application
 * context. Writers use apply: the change is visible to later reads at once, and the disk write
 * happens in the background. Missing keys fall back to defaults: empty strings for the login, 0
 * for the version code, and true for the guide and the badges. refreshToken reuses the saved phone
 * and password for a fresh ApiClient login, and readVerifyCode scans the newest SMS for a code and
 * hands it to a Handler.
 */
package com.drasabex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.drasabex.app.api.ApiClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's stored settings: the login (access token, phone, password), the version last seen,
 * whether the intro still shows, and the side-menu badges.
 */
public final class AppPrefs {
    /**
     * The SMS inbox, watched for the verification code.
     */
    public static final Uri SMS_URI = Uri.parse("content://sms/");
    /**
     * Renaming this file or any key below leaves the stored values under the old name, where
     * nothing reads them.
     */
    private static final String FILE = "zzqs_prefs";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String PHONE = "phone";
    private static final String PASSWORD = "password";
    private static final String VERSION_CODE = "version_code";
    private static final String SHOW_GUIDE = "show_guide";
    /**
     * Four to six digits with no digit right before or after, so "1234567" gives no match while
     * "code 4821." gives 4821.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private AppPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveLogin(Context context, String accessToken, String phone, String password) {
        // The password is kept so that refreshToken can log in again without asking the user.
        prefs(context).edit().putString(ACCESS_TOKEN, accessToken).putString(PHONE, phone)
                .putString(PASSWORD, password).apply();
    }

    public static String getAccessToken(Context context) {
        // Empty string when no login was saved or after clearLogin.
        return prefs(context).getString(ACCESS_TOKEN, "");
    }

    public static String getSavedPhone(Context context) {
        return prefs(context).getString(PHONE, "");
    }

    /**
     * Forgets the access token and password; the phone stays to prefill the forms.
     */
    public static void clearLogin(Context context) {
        prefs(context).edit().remove(ACCESS_TOKEN).remove(PASSWORD).apply();
    }

    /**
     * Logs in again with the saved phone and password; the callback gets the login's result, and
     * the new token is stored by then.
     */
    public static void refreshToken(Context context, ApiClient.ResultCallback callback) {
        SharedPreferences prefs = prefs(context);
        // After clearLogin the password reads as empty, so the login is sent with an empty
        // password.
        ApiClient.getInstance(context).login(prefs.getString(PHONE, ""), prefs.getString(PASSWORD, ""), callback);
    }

    public static int getSavedVersionCode(Context context) {
        // 0 when no version code has been saved yet.
        return prefs(context).getInt(VERSION_CODE, 0);
    }

    public static void setSavedVersionCode(int versionCode, Context context) {
        prefs(context).edit().putInt(VERSION_CODE, versionCode).apply();
    }

    public static boolean isShowGuide(Context context) {
        // True until setShowGuide stores false, so a fresh install shows the intro.
        return prefs(context).getBoolean(SHOW_GUIDE, true);
    }

    public static void setShowGuide(Context context, boolean showGuide) {
        prefs(context).edit().putBoolean(SHOW_GUIDE, showGuide).apply();
    }

    /**
     * A badge flag ("company", "help", "setting"); a badge shows until it is cleared.
     */
    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, Context context) {
        // Defaults to true, so a key never set reads as a badge that shows.
        return prefs(context).getBoolean(key, true);
    }

    /**
     * Reads the newest SMS and, when it holds a 4 to 6 digit code, sends it to the handler as the
     * message's obj.
     */
    public static void readVerifyCode(Context context, Handler handler) {
        // Only the body column, newest first by date.
        Cursor cursor = context.getContentResolver().query(SMS_URI, new String[]{"body"}, null, null, "date desc");
        // A null cursor sends no message, and the handler never hears back.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                Matcher matcher = CODE.matcher(cursor.getString(0));
                // find takes the first match only: "code 4821, ref 99887766" sends 4821, and a
                // body with no match sends nothing.
                if (matcher.find()) {
                    Message message = handler.obtainMessage();
                    message.obj = matcher.group();
                    handler.sendMessage(message);
                }
            }
        } finally {
            // In finally, so the cursor is released even when the matcher or the handler throws.
            cursor.close();
        }
    }
}
