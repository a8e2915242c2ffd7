/*
 * Holds a count string, and each call to setCount redraws the badge. draw sizes the circle from
 * the drawable's current bounds, so the badge scales with whatever size the menu icon is given.
 */
package com.dorbevio.vendor.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.dorbevio.vendor.R;

/**
 * Count badge for a menu icon: a filled circle with the count, drawn in the icon's top-right
 * corner. A count of "0" or an empty one draws nothing.
 */
public class ActionItemCountDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textBounds = new Rect();
    private String count = "";

    public ActionItemCountDrawable(Context context) {
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(ContextCompat.getColor(context, R.color.md_red_A400));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, R.color.md_white_1000));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
    }

    public void setCount(String count) {
        // null becomes "", so the length check in draw needs no null test.
        this.count = count == null ? "" : count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.length() == 0 || count.equals("0")) {
            return;
        }
        Rect bounds = getBounds();
        // Bounds of 48 × 48 give a radius of 12 and a centre at (right − 12, top + 12), so the
        // badge spans the top-right 24 × 24.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        // The baseline is moved down by half the text's height to centre it vertically. A text
        // height of 10 puts the baseline at centerY + 5.
        canvas.drawText(count, centerX, centerY + textBounds.height() / 2f, textPaint);
    }

    /**
     * Alpha and colour filters are ignored, so they have no effect on the badge.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent, because everything outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
