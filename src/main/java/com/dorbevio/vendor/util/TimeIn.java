package com.dorbevio.vendor.util;

/**
 * Writes a duration as a whole number of one unit, such as "3 days".
 */
public class TimeIn {

    /**
     * unit is "day", the only unit its caller gives. Part of a day counts as a whole one, so 30
     * hours gives "2 days" and one hour gives "1 day".
     */
    public static String toRelative(long durationMillis, String unit) {
        long count = DateUtil.daysBetween(durationMillis, 0L);
        return count + " " + unit + (Math.abs(count) == 1 ? "" : "s");
    }
}
