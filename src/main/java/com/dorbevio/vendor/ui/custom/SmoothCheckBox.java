package com.dorbevio.vendor.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box that can pop its tick in: when checked with animation it grows from nothing to full
 * size.
 */
public class SmoothCheckBox extends AppCompatCheckBox {

    private static final long ANIMATION_DURATION = 300;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (checked && animate) {
            setScaleX(0f);
            setScaleY(0f);
            animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
        }
    }
}
