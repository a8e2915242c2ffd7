package com.dorbevio.vendor.kits;

import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: Robolectric's legacy typeface keeps a font resource's weight (700) as its
 * style, which a phone keeps as Typeface.BOLD; the app's StyleSpan(typeface.getStyle()) then
 * fails when measured. A font built from resources gets the phone's style here.
 */
@Implements(value = Typeface.CustomFallbackBuilder.class, isInAndroidSdk = false)
public class FontStyleShadow {

    @RealObject
    private Typeface.CustomFallbackBuilder builder;

    @Implementation
    protected Typeface build() {
        FontStyle style = ReflectionHelpers.getField(builder, "mStyle");
        return Typeface.create(Typeface.DEFAULT, style != null && style.getWeight() >= FontStyle.FONT_WEIGHT_BOLD ? Typeface.BOLD : Typeface.NORMAL);
    }
}
