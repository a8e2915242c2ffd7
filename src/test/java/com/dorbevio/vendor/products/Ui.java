package com.dorbevio.vendor.products;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.ui.fragments.MenuMoreDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Predicate;

/**
 * What the products tests do with the app's screens: tap what shows a text, touch a view, wait for
 * the app's progress dialog to go, and open a screen from the dashboard's More menu.
 */
final class Ui {

    private Ui() {
    }

    /** Waits until a view of the screen shows the text, then taps it (or the clickable view around it), the topmost first. */
    static void click(Activity activity, String text) {
        View view = view(activity, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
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

    /** Opens the dashboard's More menu, picks the option and returns the screen it starts. */
    static ActivityController<? extends Activity> more(FragmentActivity dashboard, String option) {
        click(dashboard, "More");
        DialogFragment menu = Backend.await(() ->
                (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(MenuMoreDialogFragment.TAG));
        ListView options = Backend.await(() -> menu.getDialog() == null ? null
                : (ListView) menu.getDialog().findViewById(com.dorbevio.vendor.R.id.menu_more_lv));
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
            }
        }
        return next(dashboard);
    }

    /** Waits for the next screen the activity starts and starts it, keeping its controller. */
    static ActivityController<? extends Activity> next(Activity from) {
        Intent intent = Backend.await(() -> shadowOf(from).getNextStartedActivity());
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a shown view of the screen or of its dialog fragments passes the test and returns it, the topmost first. */
    static View view(Activity activity, Predicate<View> test) {
        return Backend.await(() -> {
            View found = find(activity.getWindow().getDecorView(), test);
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                View inDialog = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), test) : null;
                found = inDialog != null ? inDialog : found;
            }
            return found;
        });
    }

    private static View find(View view, Predicate<View> test) {
        if (!view.isShown()) {
            return null;
        }
        View found = test.test(view) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), test);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }
}
