/*
 * Forces a masked text input type when the field is created, and on each attach to a window makes
 * sure its nearest enclosing TextInputLayout uses the password-toggle end icon, so the show/hide
 * control needs no setup in the layout.
 */
package com.dorbevio.vendor.ui.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Password field whose text starts hidden; the eye icon of the enclosing TextInputLayout shows
 * and hides it.
 */
public class ShowHidePasswordEditText extends TextInputEditText {

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Walks up the whole parent chain, because TextInputLayout holds the field inside an inner
        // frame and so is usually not its direct parent; if no TextInputLayout is found, nothing
        // changes.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                TextInputLayout inputLayout = (TextInputLayout) parent;
                // The mode is set only when it differs, so a second attach does not replace an
                // icon that is already in place.
                if (inputLayout.getEndIconMode() != TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                    inputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
                }
                return;
            }
        }
    }
}
