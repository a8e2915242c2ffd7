package com.dorbevio.vendor.ui.custom.typeface;

import android.graphics.Typeface;
import android.widget.TextView;

import com.dorbevio.vendor.ui.util.MaterialDesigns.TypefaceHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives the app's text views their font: each registered TextStyleExtractor names the font for a
 * text style, and TypefaceHelper loads it from assets/fonts/&lt;name&gt;.ttf and caches it.
 */
public class TypefaceManager {

    /**
     * Maps a text style (Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC) to a font name, or to null
     * when it has no font for that style.
     */
    public interface TextStyleExtractor {
        String getFontName(int textStyle);
    }

    private static final List<TextStyleExtractor> sTextStyleExtractors = new CopyOnWriteArrayList<>();

    public static void addTextStyleExtractor(TextStyleExtractor textStyleExtractor) {
        if (!sTextStyleExtractors.contains(textStyleExtractor)) {
            sTextStyleExtractors.add(textStyleExtractor);
        }
    }

    /**
     * Sets the font of the view's current text style; the first extractor that names one wins.
     * With no extractor registered the view keeps its own typeface.
     */
    public static void applyTypeface(TextView textView) {
        if (textView.isInEditMode()) {
            return;
        }
        int textStyle = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
        for (TextStyleExtractor textStyleExtractor : sTextStyleExtractors) {
            String fontName = textStyleExtractor.getFontName(textStyle);
            if (fontName != null) {
                textView.setTypeface(TypefaceHelper.get(textView.getContext(), fontName));
                return;
            }
        }
    }
}
