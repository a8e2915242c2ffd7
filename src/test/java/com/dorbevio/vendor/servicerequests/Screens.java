package com.dorbevio.vendor.servicerequests;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the service-request tests do as the phone and its user: taps on the views that show a
 * text, typing, and the camera's part (a picture returned to the screen that asked for it).
 */
final class Screens {

    private Screens() {
    }

    /** The dashboard's service-requests card: the service-request reports. */
    static Activity requests(DashboardActivity dashboard) {
        Backend.await(() -> dashboard.findViewById(R.id.service_requests_cv) != null);
        dashboard.findViewById(R.id.service_requests_cv).performClick();
        return Backend.next(dashboard);
    }

    /** Taps the view until the screen shows the text (the view answers once the app has what it needs). */
    static void open(Activity activity, int id, String text) {
        Backend.await(() -> {
            activity.findViewById(id).performClick();
            return Backend.shows(activity, text);
        });
    }

    /** Taps the shown view with exactly this text (or its nearest clickable parent), then pauses. */
    static void tap(Activity activity, String text) {
        Backend.click(activity, text);
        pause();
    }

    /**
     * Lets the phone's clock run a second, so that a closing dialog is gone (DialogPlus shows no
     * other dialog while one is still on the screen).
     */
    static void pause() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Types into the shown field with this hint. */
    static void typeAt(Activity activity, String hint, String text) {
        TextView field = (TextView) Backend.view(activity,
                v -> v instanceof EditText && hint.contentEquals(String.valueOf(((EditText) v).getHint())));
        field.setText(text);
    }

    /** Taps OK (the positive button) on the alert the screen shows, then pauses. */
    static void ok(Activity activity) {
        Backend.ok(activity);
        pause();
    }

    /** Taps OK on the alert, if the screen shows one (a note DialogPlus may skip while another dialog closes). */
    static void okIfShown(Activity activity) {
        View button = activity.findViewById(R.id.positive_btn);
        if (button != null && button.isShown()) {
            ok(activity);
        }
    }

    /** The action bar's menu item, as the user taps it. */
    static void menu(BaseFragmentActivity activity, int id) {
        Backend.await(() -> activity.getToolbar() != null && activity.getToolbar().getMenu().findItem(id) != null);
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
    }

    /**
     * The picture-taking screen's part: a small JPEG written into the app's files, returned as its
     * result.
     */
    static void picture(Activity activity, String name) {
        File file = Backend.picture(new File(activity.getExternalFilesDir(null), name), Color.GRAY);
        answer(activity, new Intent().putExtra("CapturedPhotoResultOrFilePathTag", Uri.fromFile(file)));
    }

    /** The camera's part: a small JPEG written where the app asked for it. */
    static void camera(Activity activity, String path) {
        Backend.picture(new File(path), Color.GRAY);
        answer(activity, null);
    }

    /** The screen the activity started for a result answers OK with the data. */
    static void answer(Activity activity, Intent data) {
        Backend.answer(activity, data);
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
