package com.dorbevio.vendor.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent sizes to pixels for the current screen.
 */
public class DeviceScreenResolutionUtil {

    /**
     * Returns the pixel size of dp density-independent pixels, rounded to the nearest pixel.
     */
    public static int getValueInPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
