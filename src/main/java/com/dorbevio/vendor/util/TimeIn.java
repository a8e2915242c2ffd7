package com.dorbevio.vendor.util;

import java.util.concurrent.TimeUnit;

/**
 * Writes a duration as a whole number of one unit, such as "3 days".
 */
public class TimeIn {

    /**
     * unit is "day", "hour", "minute" or "second". Part of a unit counts as a whole one, so 30
     * hours in days gives "2 days" and one hour gives "1 day".
     */
    public static String toRelative(long durationMillis, String unit) {
        long unitMillis;
        if ("day".equals(unit)) {
            unitMillis = TimeUnit.DAYS.toMillis(1);
        } else if ("hour".equals(unit)) {
            unitMillis = TimeUnit.HOURS.toMillis(1);
        } else if ("minute".equals(unit)) {
            unitMillis = TimeUnit.MINUTES.toMillis(1);
        } else if ("second".equals(unit)) {
            unitMillis = TimeUnit.SECONDS.toMillis(1);
        } else {
            throw new IllegalArgumentException("Unknown unit: " + unit);
        }
        long count = (long) Math.ceil(durationMillis / (double) unitMillis);
        return count + " " + unit + (Math.abs(count) == 1 ? "" : "s");
    }
}
