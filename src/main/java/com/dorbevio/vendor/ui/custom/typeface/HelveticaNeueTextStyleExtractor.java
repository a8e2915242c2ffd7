/*
 * Singleton extractor that returns a font name for every style and never null, so once it is
 * registered with TypefaceManager, no extractor added after it is ever consulted.
 */
package com.dorbevio.vendor.ui.custom.typeface;

import android.graphics.Typeface;

/**
 * The app's font family: bold styles use assets/fonts/helveticaneue_bold.ttf, all others
 * assets/fonts/helveticaneue_roman.ttf.
 */
public class HelveticaNeueTextStyleExtractor implements TypefaceManager.TextStyleExtractor {

    private static final HelveticaNeueTextStyleExtractor INSTANCE = new HelveticaNeueTextStyleExtractor();

    public static HelveticaNeueTextStyleExtractor getInstance() {
        return INSTANCE;
    }

    private HelveticaNeueTextStyleExtractor() {
    }

    @Override
    public String getFontName(int textStyle) {
        // Only the bold bit is tested, so BOLD_ITALIC maps to the bold font and ITALIC to roman.
        return (textStyle & Typeface.BOLD) != 0 ? "helveticaneue_bold" : "helveticaneue_roman";
    }
}
