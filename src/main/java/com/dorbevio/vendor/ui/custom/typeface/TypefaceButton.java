package com.dorbevio.vendor.ui.custom.typeface;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button in the app's font (see TypefaceManager); android:textStyle picks the weight.
 */
public class TypefaceButton extends AppCompatButton {

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceManager.applyTypeface(this);
    }
}
