package com.drasabex.app;

/**
 * Build-time constants; every field is static final, so callers compile the values in.
 */
public final class AppConfig {
	public static final boolean isDebug = false;
	public static final String buildType = "release";
	public static final String flavor = "";
	public static final String packageName = "com.drasabex.app";
	public static final String websiteUrl = "http://www.freight.example";
	public static final int versionCode = 1027;
	public static final String versionName = "1.0.2.7";
}
