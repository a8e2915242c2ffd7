package com.dorbevio.vendor.purchases;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The taps the purchase tests make on the app's screens. */
final class Screens {

    private Screens() {
    }

    /** Taps a view of the screen or of its open dialogs, once it is shown. */
    static void click(Activity activity, int id) {
        tap(shown(activity, id));
    }

    private static <T extends View> T shown(Activity activity, int id) {
        return Backend.await(() -> {
            T found = activity.getWindow().getDecorView().findViewById(id);
            return found != null && found.isShown() ? found : null;
        });
    }

    /** A user taps what was shown a moment ago, when the dialogs closing before it have gone. */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        Screens.<TextView>shown(activity, id).setText(text);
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
