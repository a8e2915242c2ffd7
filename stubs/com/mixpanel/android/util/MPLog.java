/*
 * Stand-in for the Mixpanel Android SDK's MPLog: the minimum android.util.Log level the
 * MixpanelAPI stand-in logs at.
 */
package com.mixpanel.android.util;

import android.util.Log;

public class MPLog {

    private static volatile int sLevel = Log.WARN;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static boolean isLoggable(int level) {
        return level >= sLevel;
    }
}
