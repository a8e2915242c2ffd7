package com.dorbevio.vendor.products;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorbevio.vendor.Backend;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the products tests do with the app's screens: touch a view, wait for the app's progress dialog to go. */
final class Ui {

    private Ui() {
    }

    /** A finger's tap on the view, for views that act on touch. */
    static void touch(View view) {
        touch(view, 1);
    }

    /** A finger's tap on the view at x (screen pixels). */
    static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, 1, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the app's progress dialog is gone. */
    static void settle() {
        ShadowLooper.idleMainLooper();
        Backend.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        });
    }
}
