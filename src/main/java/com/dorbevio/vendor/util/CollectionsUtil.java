package com.dorbevio.vendor.util;

import java.util.Arrays;

/**
 * Helpers for the value lists shown in the selection dialogs.
 */
public class CollectionsUtil {

    /**
     * Sorts the array in place, ignoring case, and returns it. A null array is returned as is.
     */
    public static String[] sortCaseInsensitive(String[] values) {
        if (values != null) {
            Arrays.sort(values, String.CASE_INSENSITIVE_ORDER);
        }
        return values;
    }
}
