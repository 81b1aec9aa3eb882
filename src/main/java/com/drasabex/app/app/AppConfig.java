/*
 * Static fields filled by ZZQSApplication.onCreate; they stay null until it has run.
 */
package com.drasabex.app.app;

/**
 * The app's folders under its external files folder, set when the application starts: imageDir
 * for photos taken and downloaded, audioDir for voice notes.
 */
public final class AppConfig {
    public static String imageDir;
    public static String audioDir;

    private AppConfig() {
    }
}
