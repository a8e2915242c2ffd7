package com.dorbevio.vendor;

import android.graphics.Typeface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyTypeface;

/**
 * The host's part (registered in robolectric.properties): a typeface made from a font file
 * reports its style as a phone does (bold for a weight of 600 and more), where Robolectric's
 * legacy typeface reports the font's weight, which no style table holds.
 */
@Implements(Typeface.class)
public class HostTypeface extends ShadowLegacyTypeface {

    @Implementation
    @Override
    protected int getStyle() {
        int style = super.getStyle();
        return style <= Typeface.BOLD_ITALIC ? style : style >= 600 ? Typeface.BOLD : Typeface.NORMAL;
    }
}
