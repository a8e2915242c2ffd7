package com.dorbevio.vendor.ui.custom.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler view that moves one page (item) at a time and always comes to rest with a page
 * aligned to its start. Needs a LinearLayoutManager.
 * <p>
 * A drag that ends moves to the neighbouring page once the page has moved by more than the
 * trigger offset (a fraction of its size), and otherwise springs back. A fling moves one page in
 * its direction when its speed, scaled by the fling factor, reaches the system's fling minimum.
 */
public class RecyclerViewPager extends RecyclerView {

    /**
     * Page changes, with 0-based positions.
     */
    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final List<OnPageChangedListener> onPageChangedListeners = new ArrayList<>();
    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private int currentPosition;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListeners.add(listener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        currentPosition = 0;
        super.setAdapter(adapter);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int velocity = (int) ((isVertical() ? velocityY : velocityX) * flingFactor);
        if (Math.abs(velocity) < getMinFlingVelocity()) {
            return false;
        }
        moveToPage(currentPosition + (velocity > 0 ? 1 : -1));
        return getScrollState() != SCROLL_STATE_DRAGGING
                || (getLayoutManager() != null && getLayoutManager().isSmoothScrolling());
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        View page = getLayoutManager().findViewByPosition(currentPosition);
        if (page == null) {
            moveToPage(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
            return;
        }
        int offset = offsetOf(page);
        int size = isVertical() ? page.getHeight() : page.getWidth();
        if (offset < -size * triggerOffset) {
            moveToPage(currentPosition + 1);
        } else if (offset > size * triggerOffset) {
            moveToPage(currentPosition - 1);
        } else {
            moveToPage(currentPosition);
        }
    }

    /**
     * Scrolls the page to the start and reports the change of page, if any.
     */
    private void moveToPage(int position) {
        if (getAdapter() == null || getAdapter().getItemCount() == 0 || getLayoutManager() == null) {
            return;
        }
        position = Math.max(0, Math.min(position, getAdapter().getItemCount() - 1));
        if (position != currentPosition) {
            int oldPosition = currentPosition;
            currentPosition = position;
            for (OnPageChangedListener listener : new ArrayList<>(onPageChangedListeners)) {
                listener.OnPageChanged(oldPosition, position);
            }
        }
        View page = getLayoutManager().findViewByPosition(position);
        if (page == null) {
            smoothScrollToPosition(position);
            return;
        }
        // A page that can't reach the start (the last ones) stays where the list ends.
        int offset = offsetOf(page);
        if (offset != 0 && (isVertical() ? canScrollVertically(offset) : canScrollHorizontally(offset))) {
            smoothScrollBy(isVertical() ? 0 : offset, isVertical() ? offset : 0);
        }
    }

    private int offsetOf(View page) {
        return isVertical() ? page.getTop() - getPaddingTop() : page.getLeft() - getPaddingLeft();
    }

    private boolean isVertical() {
        return getLayoutManager() != null && getLayoutManager().canScrollVertically();
    }
}
