/*
 * Static string checks used when reading and showing screen values; every method treats null as
 * absent instead of throwing.
 */
package com.drasabex.app.utils;

/**
 * String checks shared by the screens.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1 and a second digit of 3 to 9.
     */
    public static boolean isPhoneNumber(String value) {
        // matches must fit the whole string, so "13800138000" passes while the same digits with a
        // "+86" prefix or spaces fail.
        return value != null && value.matches("1[3-9]\\d{9}");
    }

    /**
     * "start -- end", or the one that is given, or "" when neither is.
     */
    public static String formatTimeRange(String start, String end) {
        if (isEmpty(start)) {
            return isEmpty(end) ? "" : end;
        }
        // Only a non-empty value is shown, and the separator appears only when both are given.
        return isEmpty(end) ? start : start + " -- " + end;
    }
}
