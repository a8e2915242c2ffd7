/*
 * A ScrollView subclass that turns each scroll offset change into callbacks on one
 * CustomScrollListener: where the content sits (top, between, bottom), which way the offset moved,
 * and when a fling starts or stops. onScrollChanged does all of this work, while fling only raises
 * mIsFling so the following offset changes are judged as fling steps until a stop condition clears
 * the flag. The listener lives in a single field set through setOnCustomScrollListener, and every
 * callback in onScrollChanged is skipped while that field is null. lastScrollUpdate holds the time
 * of the latest offset change and goes back to -1 whenever a stop is reported.
 */
package com.dorbevio.vendor.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollview extends ScrollView {
    private CustomScrollListener mCustomScrollListener;
    private Runnable mScrollingRunnable;
    private boolean mIsFling;

    /**
     * Milliseconds from System.currentTimeMillis at the latest offset change; -1 means no scroll
     * is pending a stop report.
     */
    private long lastScrollUpdate = -1;
    /**
     * Quiet period in milliseconds that the polling runnable waits for before it treats scrolling
     * as stopped.
     */
    private int scrollTaskInterval = 200;

    public CustomScrollview(Context context) {
        super(context);
    }

    public CustomScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds a polling runnable that reports a stop once more than scrollTaskInterval ms have
     * passed since lastScrollUpdate, and otherwise reposts itself for another interval. With the
     * last update at 1000 ms, a run at 1150 sees 150, which is not over 200, so it reposts; a run
     * at 1350 sees 350, so it resets the timestamp and calls onScrollStopped.
     */
    private void init(Context context) {
        mScrollingRunnable = new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastScrollUpdate > scrollTaskInterval) {
                    lastScrollUpdate = -1;
                    mCustomScrollListener.onScrollStopped();
                } else {
                    postDelayed(this, scrollTaskInterval);
                }

            }
        };
    }

    @Override
    public void fling(int velocityY) {
        // The flag is raised after super.fling, so the offset changes the fling produces from here
        // on go through the fling branch of onScrollChanged.
        super.fling(velocityY);
        mIsFling = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        lastScrollUpdate = System.currentTimeMillis();

        // The three position checks are independent. When the content fits without scrolling, both
        // directions report false, so onReachedTop and onReachedBottom both fire in the same call.
        if (!canScrollVertically(-1)) {
            // Top of scroll view
            if (mCustomScrollListener != null) {
                mCustomScrollListener.onReachedTop();
            }
        }

        if (canScrollVertically(-1) && canScrollVertically(1)) {
            if (mCustomScrollListener != null) {
                mCustomScrollListener.onMidway();
            }
        }

        if (!canScrollVertically(1)) {
            // Bottom of scroll view
            if (mCustomScrollListener != null) {
                mCustomScrollListener.onReachedBottom();
            }
        }


        // Positive when t grew: t of 120 and oldt of 100 give 20, which calls onScrollingUp. A
        // zero step calls neither direction callback.
        int dy = t - oldt;

        if (dy > 0 ) {
            // Scroll Up
            if (mCustomScrollListener != null) {
                mCustomScrollListener.onScrollingUp();
            }
        } else if (dy < 0) {
            // Scroll Down
            if (mCustomScrollListener != null) {
                mCustomScrollListener.onScrollingDown();
            }
        }

        // During a fling, a step under 2 px, or t at the top or bottom edge of the content, counts
        // as the stop. onScrollStopped fires once and mIsFling clears, so later plain scrolls do
        // not report it again; any other fling step reports onScrollStarted.
        if (mIsFling) {
            if (Math.abs(dy) < 2 || !canScrollVertically(1) || t == 0) {
                if (mCustomScrollListener != null) {
                    mCustomScrollListener.onScrollStopped();
                }
                lastScrollUpdate = -1;
                mIsFling = false;
            } else {
                if (mCustomScrollListener != null) {
                    mCustomScrollListener.onScrollStarted(l, t, oldl, oldt);
                }
                mIsFling = true;
            }
        }
    }

    public CustomScrollListener getOnCustomScrollListener() {
        return mCustomScrollListener;
    }

    public void setOnCustomScrollListener(CustomScrollListener listener) {
        mCustomScrollListener = listener;
    }

    public interface CustomScrollListener {

        void onReachedTop();

        void onMidway();

        void onReachedBottom();

        void onScrollStarted(int l, int t, int oldl, int oldt);

        void onScrollStopped();

        void onScrollingDown();

        void onScrollingUp();

    }

}
