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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.ServiceRequestReportsActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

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
        return next(dashboard, ServiceRequestReportsActivity.class);
    }

    /** Taps the view until the screen shows the text (the view answers once the app has what it needs). */
    static void open(Activity activity, int id, String text) {
        Backend.await(() -> {
            activity.findViewById(id).performClick();
            return Backend.shows(activity, text);
        });
    }

    /** Taps the shown view with exactly this text (or its nearest clickable parent). */
    static void tap(Activity activity, String text) {
        View view = Backend.await(() -> find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        pause();
    }

    /**
     * Lets the phone's clock run a second, so that a closing dialog is gone (DialogPlus shows no
     * other dialog while one is still on the screen).
     */
    static void pause() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Waits for the screen's text and taps it. */
    static void tapWhenShown(Activity activity, String text) {
        Backend.await(() -> Backend.shows(activity, text));
        tap(activity, text);
    }

    /** The shown view (the topmost, last drawn) that passes the test. */
    private static View find(View view, Predicate<View> test) {
        if (!view.isShown()) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        view.setText(text);
    }

    /** Types into the shown field with this hint. */
    static void typeAt(Activity activity, String hint, String text) {
        TextView field = (TextView) Backend.await(() -> find(activity.getWindow().getDecorView(),
                v -> v instanceof EditText && hint.contentEquals(String.valueOf(((EditText) v).getHint()))));
        field.setText(text);
    }

    /** Taps OK (the positive button) on the alert the screen shows. */
    static void ok(Activity activity) {
        View button;
        try {
            button = Backend.await(() -> find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.positive_btn));
        } catch (AssertionError e) {
            throw new AssertionError("no OK on " + Backend.texts(activity), e);
        }
        button.performClick();
        pause();
    }

    /** Taps OK on the alert, if the screen shows one (a note DialogPlus may skip while another dialog closes). */
    static void okIfShown(Activity activity) {
        if (find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.positive_btn) != null) {
            ok(activity);
        }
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
     * The picture-taking screen's part: a small JPEG written into the app's files, returned as its
     * result.
     */
    static void picture(Activity activity, String name) throws Exception {
        File file = jpeg(new File(activity.getExternalFilesDir(null), name));
        answer(activity, new Intent().putExtra("CapturedPhotoResultOrFilePathTag", Uri.fromFile(file)));
    }

    /** The camera's part: a small JPEG written where the app asked for it. */
    static void camera(Activity activity, String path) throws Exception {
        jpeg(new File(path));
        answer(activity, null);
    }

    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The screen the activity started for a result answers OK with the data. */
    static void answer(Activity activity, Intent data) {
        ShadowActivity.IntentForResult asked = Backend.await(() -> shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        settle();
    }

    // ---- what must exist before a job, made through the stand-in's own calls ----

    /** A Samsung QLED55 with a repair service (750) and an installation (0); returns its guid. */
    static String product(Backend backend) {
        return backend.post("/product", backend.token, "{\"model\":\"QLED55\",\"manufacturerName\":\"Samsung\",\"serviceConfigs\":["
                + "{\"serviceTypeGuid\":\"st-repair\",\"serviceTypeName\":\"Repair\",\"amount\":750.0},"
                + "{\"serviceTypeGuid\":\"st-installation\",\"serviceTypeName\":\"Installation\",\"amount\":0.0}]}")
                .getAsJsonObject("message").get("guid").getAsString();
    }

    /** The product issued as a kit to the consumer (with an address at 12 MG Road, Pune); returns the kit. */
    static JsonObject kit(Backend backend, String product, String consumer, String mobile) {
        return backend.post("/digitalKit", backend.token, "{\"productGuid\":\"" + product + "\",\"productModelNumber\":\"QLED55\","
                + "\"manufacturerName\":\"Samsung\",\"consumerName\":\"" + consumer + "\",\"consumerMobileNumber\":\"" + mobile + "\",\"isdCode\":91,"
                + "\"userModelWithDetails\":{\"firstName\":\"" + consumer + "\",\"email\":\"" + consumer.toLowerCase() + "@example.com\","
                + "\"address\":[{\"lineOne\":\"12 MG Road\",\"city\":\"Pune\",\"addressType\":1}]}}").getAsJsonObject("message");
    }

    /** One of the outlet's service engineers. */
    static void engineer(Backend backend, String name, String mobile) {
        backend.post("/user/signup", backend.token, "{\"firstName\":\"" + name + "\",\"mobile\":\"" + mobile + "\"}");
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
            ShadowLooper.idleMainLooper();
        }
    }
}
