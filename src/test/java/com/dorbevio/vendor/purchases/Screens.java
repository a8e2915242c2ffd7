package com.dorbevio.vendor.purchases;

import android.app.Activity;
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
}
