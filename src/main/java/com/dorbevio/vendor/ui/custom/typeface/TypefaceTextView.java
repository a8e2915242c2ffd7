package com.dorbevio.vendor.ui.custom.typeface;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view in the app's font (see TypefaceManager); android:textStyle picks the weight.
 */
public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceManager.applyTypeface(this);
    }
}
