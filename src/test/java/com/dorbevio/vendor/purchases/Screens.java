package com.dorbevio.vendor.purchases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.MenuMoreDialogFragment;
import com.dorbevio.vendor.ui.screens.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The taps the purchase tests make on the app's screens. */
final class Screens {

    /** The screens a test opened, closed after it so that their screens' static paging state starts afresh. */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private Screens() {
    }

    /** Closes the screens the test opened, newest first, as leaving them does. */
    static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
    }

    /**
     * Waits for the screen (or the app) to start the next one and starts it; its controller lets
     * the test bring it back to the front when a screen opened from it closes.
     */
    static ActivityController<? extends Activity> next(Activity from) {
        Intent intent = Backend.await(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            return started != null ? started : shadowOf(from.getApplication()).getNextStartedActivity();
        });
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            OPENED.add(screen);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen is in front again (the one opened from it has closed). */
    static <T extends Activity> T back(ActivityController<T> screen) {
        return screen.pause().resume().get();
    }

    /** Opens the dashboard's More menu, picks the option at that position and returns the screen it opens. */
    static ActivityController<? extends Activity> more(DashboardActivity dashboard, int position) {
        dashboard.findViewById(3).performClick();
        DialogFragment menu = Backend.await(() -> (DialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag(MenuMoreDialogFragment.TAG));
        ListView options = Backend.await(() -> menu.getDialog() == null ? null
                : (ListView) menu.getDialog().findViewById(R.id.menu_more_lv));
        options.performItemClick(options.getChildAt(position), position, position);
        return next(dashboard);
    }

    /** Waits for a shown text that equals the given one and taps it (or the row or button holding it). */
    static void click(Activity activity, String text) {
        View view = Backend.await(() -> find(activity.getWindow().getDecorView(), text));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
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

    /** Picks the spinner's item with that text, as a user does a moment after it shows. */
    static void pick(Spinner spinner, String item) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int position = Backend.await(() -> {
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                    return i;
                }
            }
            return null;
        });
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
