package com.dorbevio.vendor.servicerequests;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * What the service-request tests do as the phone and its user: screens started as the app starts
 * them (kept, so that one can be returned to), taps on the views that show a text, typing, and
 * the camera's part (a picture returned to the screen that asked for it).
 */
final class Screens {

    private Screens() {
    }

    /** Starts the next screen the given one (or the app) started, as the phone would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = Backend.await(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            return started != null ? started : shadowOf(from.getApplication()).getNextStartedActivity();
        });
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back on a screen after another one closed. */
    static <T extends Activity> T back(ActivityController<T> controller) {
        return controller.pause().resume().get();
    }

    /** The dashboard's service-requests card: the service-request reports. */
    static ActivityController<? extends Activity> requests(DashboardActivity dashboard) {
        Backend.await(() -> dashboard.findViewById(R.id.service_requests_cv) != null);
        dashboard.findViewById(R.id.service_requests_cv).performClick();
        return next(dashboard, com.dorbevio.vendor.ui.screens.ServiceRequestReportsActivity.class);
    }

    /** Taps the view until the screen shows the text (the view answers once the app has what it needs). */
    static void open(Activity activity, int id, String text) {
        Backend.await(() -> {
            activity.findViewById(id).performClick();
            Backend.await(() -> true);
            return Backend.shows(activity, text);
        });
    }

    /** Taps the shown view with exactly this text (or its nearest clickable parent). */
    static void tap(Activity activity, String text) {
        View view = Backend.await(() -> find(activity.getWindow().getDecorView(), text));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Backend.await(() -> true);
    }

    /** Waits for the screen's text and taps it. */
    static void tapWhenShown(Activity activity, String text) {
        Backend.await(() -> Backend.shows(activity, text));
        tap(activity, text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        view.setText(text);
    }

    /** Taps OK (the positive button) on the alert the screen shows. */
    static void ok(Activity activity) {
        View button = Backend.await(() -> {
            View found = activity.findViewById(R.id.positive_btn);
            return found != null && found.isShown() ? found : null;
        });
        button.performClick();
    }

    /** The action bar's menu item, as the user taps it. */
    static void menu(BaseFragmentActivity activity, int id) {
        Backend.await(() -> activity.getToolbar() != null && activity.getToolbar().getMenu().findItem(id) != null);
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
    }

    /** A search typed into the action bar's search box and submitted. */
    static void search(BaseFragmentActivity activity, String query) {
        menu(activity, R.id.ab_search);
        ((SearchView) activity.getToolbar().getMenu().findItem(R.id.ab_search).getActionView()).setQuery(query, true);
    }

    /**
     * The picture-taking screen's part: a small JPEG written where the screen asked for it (or
     * into the app's files), returned as its result.
     */
    static File picture(Activity activity, String name) throws Exception {
        ShadowActivity.IntentForResult asked = Backend.await(() -> shadowOf(activity).getNextStartedActivityForResult());
        File file = new File(activity.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("CapturedPhotoResultOrFilePathTag", Uri.fromFile(file)));
        settle();
        return file;
    }

    // ---- what must exist before a job, made through the stand-in's own calls ----

    /**
     * A Samsung QLED55 with a repair service (750) and an installation (0), issued as a kit to the
     * consumer (with an address at 12 MG Road, Pune); returns the kit.
     */
    static JsonObject kit(Backend backend, String consumer, String mobile) {
        String product = backend.post("/product", backend.token, "{\"model\":\"QLED55\",\"manufacturerName\":\"Samsung\",\"serviceConfigs\":["
                + "{\"serviceTypeGuid\":\"st-repair\",\"serviceTypeName\":\"Repair\",\"amount\":750.0},"
                + "{\"serviceTypeGuid\":\"st-installation\",\"serviceTypeName\":\"Installation\",\"amount\":0.0}]}")
                .getAsJsonObject("message").get("guid").getAsString();
        return backend.post("/digitalKit", backend.token, "{\"productGuid\":\"" + product + "\",\"productModelNumber\":\"QLED55\","
                + "\"manufacturerName\":\"Samsung\",\"consumerName\":\"" + consumer + "\",\"consumerMobileNumber\":\"" + mobile + "\",\"isdCode\":91,"
                + "\"userModelWithDetails\":{\"firstName\":\"" + consumer + "\",\"email\":\"" + consumer.toLowerCase() + "@example.com\","
                + "\"address\":[{\"lineOne\":\"12 MG Road\",\"city\":\"Pune\",\"addressType\":1}]}}").getAsJsonObject("message");
    }

    /** One of the outlet's service engineers; returns its guid. */
    static String engineer(Backend backend, String name, String mobile) {
        return backend.post("/user/signup", backend.token, "{\"firstName\":\"" + name + "\",\"mobile\":\"" + mobile + "\"}")
                .getAsJsonObject("message").get("guid").getAsString();
    }

    /** A request of the service type for the kit, raised through the stand-in's own call; returns it. */
    static JsonObject request(Backend backend, JsonObject kit, String type, String message) {
        return backend.post("/serviceRequest", backend.token, "{\"digitalKitGuid\":\"" + kit.get("guid").getAsString()
                + "\",\"serviceTypeGuid\":\"st-" + type.toLowerCase() + "\",\"serviceTypeName\":\"" + type + "\",\"subject\":\"" + type
                + "\",\"message\":\"" + message + "\"}").getAsJsonObject("message");
    }

    /** Waits until the app's background tasks (AsyncTask) have run and their results are shown. */
    static void settle() {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            Backend.await(() -> done.getCount() == 0);
        }
    }
}
