package com.dorbevio.vendor.logger;

import android.util.Log;

/**
 * The app's logger over android.util.Log. LOGLEVEL is the lowest android.util.Log priority that is
 * written; 0 turns logging off (production builds).
 */
public class LOG {

    public static int LOGLEVEL = Log.DEBUG;

    public static void setLogLevel(int logLevel) {
        LOGLEVEL = logLevel;
    }

    private static boolean isLoggable(int priority) {
        return LOGLEVEL != 0 && priority >= LOGLEVEL;
    }

    public static void d(String tag, String message) {
        if (isLoggable(Log.DEBUG)) Log.d(tag, String.valueOf(message));
    }

    /**
     * Writes the two parts of the message one after the other.
     */
    public static void d(String tag, String message, String details) {
        if (isLoggable(Log.DEBUG)) Log.d(tag, message + details);
    }

    public static void i(String tag, String message) {
        if (isLoggable(Log.INFO)) Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (isLoggable(Log.ERROR)) Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (isLoggable(Log.ERROR)) Log.e(tag, String.valueOf(message), throwable);
    }
}
