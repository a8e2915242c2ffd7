/*
 * Turns an auto-complete text field into a drop-down picker that takes no keyboard input. Gaining
 * focus runs an empty filter, hides the soft keyboard, removes the key listener and closes any
 * open list. A short tap, under 200 ms from press to release, opens or closes the list, and
 * isPopup records which one it did. Picking an item or losing focus clears isPopup. Whenever a
 * right compound drawable is set through setCompoundDrawablesWithIntrinsicBounds, it is replaced
 * by a half-transparent arrow if that arrow loads.
 */
package com.dorbevio.vendor.ui.util.MaterialDesigns;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.dorbevio.vendor.R;

import java.util.Calendar;

public class NormalSpinner extends AppCompatAutoCompleteTextView implements AdapterView.OnItemClickListener{


    /**
     * Longest gap in milliseconds between press and release that still counts as a tap; a longer
     * press leaves the list as it is.
     */
    private static final int MAX_CLICK_DURATION = 200;
    /**
     * Wall-clock time of the last ACTION_DOWN, read back on ACTION_UP.
     */
    private long startClickTime;
    /**
     * True after a tap has opened the list, so the next tap closes it instead.
     */
    private boolean isPopup;

    public NormalSpinner(Context context) {
        super(context);
        // The view listens to its own item clicks so that a pick can clear isPopup.
        this.setOnItemClickListener(this);
    }

    public NormalSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnItemClickListener(this);
    }

    public NormalSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnItemClickListener(this);
    }


    @Override
    public boolean enoughToFilter() {
        // Returning true lets filtering and showing the list go ahead with no typed text, which
        // the empty filter in onFocusChanged needs.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if(focused) {
            // Filters with empty text so earlier text does not narrow the list.
            performFiltering("", 0);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);

            //To disallow keyboard input
            setKeyListener(null);
            // Closes any list left open, so focus alone does not show one; only the tap in
            // onTouchEvent opens it.
            dismissDropDown();
        } else {
            // Forgetting the open state means the first tap after focus returns opens the list
            // rather than trying to close it.
            isPopup=false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Calendar calendar = Calendar.getInstance();
                startClickTime = calendar.getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                calendar = Calendar.getInstance();
                long clickDuration = calendar.getTimeInMillis() - startClickTime;
                // With a press at 1000 ms, a release at 1150 gives 150, which counts as a tap,
                // while a release at 1250 gives 250, which toggles nothing.
                if(clickDuration < MAX_CLICK_DURATION) {

                    if (isPopup) {
                        dismissDropDown();
                        isPopup = false;
                    }
                    else {
                        // Request focus from the user
                        this.requestFocus();

                        this.showDropDown();
                        isPopup = true;
                    }
                }
        }

        // Every event still goes to the superclass, so normal touch handling runs after the
        // toggle.
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // After a pick the next tap is taken as an open request.
        isPopup = false;
    }

    @Override
    /**
     * Replaces the right drawable with a semi-transparent down arrow.
     */
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {

        Drawable rightDrawable = ContextCompat.getDrawable(getContext(),R.mipmap.ic_spinner_down_arrow);
        if (rightDrawable != null) {
            // mutate() keeps the alpha change off other drawables that share the same resource
            // state; 128 of 255 is about half opacity. If loading fails, the caller's right
            // drawable is kept.
            rightDrawable.mutate().setAlpha(128);
            right = rightDrawable;
        }

        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

}
