/*
 * Reads the divider drawable once when constructed, then RecyclerView uses the two overrides
 * together: getItemOffsets reserves the divider's intrinsic height (vertical) or width (any other
 * orientation value) after every row, and onDraw paints the divider into exactly that reserved
 * strip. The margin only shortens the divider on its leading side; the trailing end always runs to
 * the parent's padding edge.
 */
package com.dorbevio.vendor.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.util.Util;

/**
 * Draws the theme's list divider between rows, indented by a margin given in dp on the leading
 * side (left for a vertical list, top for a horizontal one).
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int marginPx;

    public MyDividerItemDecoration(Context context, int orientation, int marginDp) {
        // The drawable comes from the context's theme. The TypedArray is recycled straight after
        // it is read, so it must not be used past this point.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
        this.orientation = orientation;
        // Converted once here, so onDraw works only in pixels.
        this.marginPx = Util.convertDpToPx(marginDp);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts past the child's bottom margin, which puts the divider inside the gap
                // getItemOffsets added below that margin.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + marginPx, top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + marginPx, left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every row gets room for one divider after it, the last row included, and onDraw
            // draws one there.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
