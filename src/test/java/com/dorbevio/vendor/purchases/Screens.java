package com.dorbevio.vendor.purchases;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorbevio.vendor.Backend;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The taps the purchase tests make on the app's screens. */
final class Screens {

    private Screens() {
    }

    /**
     * Taps a view of the screen or of its open dialogs once it is shown, a moment later, as a user
     * does when the dialogs closing before it have gone.
     */
    static void click(Activity activity, int id) {
        View view = Backend.await(() -> {
            View found = activity.getWindow().getDecorView().findViewById(id);
            return found != null && found.isShown() ? found : null;
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    /** Lifts a finger off the view at its right end (where a field's search icon sits). */
    static void release(View field) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100000, 1, 0);
        field.dispatchTouchEvent(up);
        up.recycle();
    }
}
