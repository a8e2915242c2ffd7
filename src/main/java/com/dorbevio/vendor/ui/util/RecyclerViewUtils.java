package com.dorbevio.vendor.ui.util;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;

/**
 * Swipe handling and removal animation for the report lists.
 */
public class RecyclerViewUtils {

    /**
     * Rows can be swiped left only when swipeEnabled is true; every drag, swipe-direction query
     * and swipe is reported to the listener with the row's adapter position. Rows never move by
     * dragging.
     */
    public static void setUpItemTouchHelper(final RecyclerView recyclerView, final boolean swipeEnabled, final RvItemTouchHelperListeners listener) {
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder dragged, RecyclerView.ViewHolder target) {
                listener.onMove(rv, dragged, target);
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
                listener.getSwipeDirections(rv, viewHolder, viewHolder.getAdapterPosition());
                return swipeEnabled ? super.getSwipeDirs(rv, viewHolder) : 0;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                listener.onSwiped(recyclerView, viewHolder, direction, viewHolder.getAdapterPosition());
            }
        };
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    /**
     * While rows slide into the place of a removed one, the gap they leave is painted, so the
     * removal reads as one row closing up rather than as an empty hole.
     */
    public static void setUpAnimationDecoratorHelper(RecyclerView recyclerView) {
        final ColorDrawable background = new ColorDrawable(ContextCompat.getColor(recyclerView.getContext(), R.color.md_red_50));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                if (parent.getItemAnimator() == null || !parent.getItemAnimator().isRunning()) {
                    return;
                }
                // Rows above the gap move down (negative translation), rows below move up.
                View lastViewComingDown = null;
                View firstViewComingUp = null;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child.getTranslationY() < 0) {
                        lastViewComingDown = child;
                    } else if (child.getTranslationY() > 0 && firstViewComingUp == null) {
                        firstViewComingUp = child;
                    }
                }
                int top;
                int bottom;
                if (lastViewComingDown != null && firstViewComingUp != null) {
                    top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                    bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                } else if (lastViewComingDown != null) {
                    top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                    bottom = lastViewComingDown.getBottom();
                } else if (firstViewComingUp != null) {
                    top = firstViewComingUp.getTop();
                    bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                } else {
                    return;
                }
                background.setBounds(0, top, parent.getWidth(), bottom);
                background.draw(canvas);
            }
        });
    }
}
