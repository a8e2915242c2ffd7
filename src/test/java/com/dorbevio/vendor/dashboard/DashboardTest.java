package com.dorbevio.vendor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public final Backend backend = new Backend();

    /** A kit issued by the outlet to the consumer with the given mobile number; returns its guid. */
    static String kit(Backend backend, String token, String mobile) {
        return backend.post("/digitalKit", token, "{\"productModelNumber\":\"X1\",\"consumerName\":\"Asha\",\"isdCode\":91,"
                + "\"consumerMobileNumber\":\"" + mobile + "\",\"purchaseDate\":1700000000000,\"warrantyPeriod\":12}")
                .getAsJsonObject("message").get("guid").getAsString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countersShowTheMasterSyncAfterSignInAndPull() {
        String token = backend.outlet("9811100001", "Kumar Stores", "secret12");
        backend.paid("9811100001", "BASIC_MONTHLY");
        String accessed = kit(backend, token, "9000000001");
        kit(backend, token, "9000000001");
        kit(backend, token, "9000000002");
        JsonObject change = new JsonObject();
        change.addProperty("dkStatus", Store.STATUS_DOWNLOADED);
        backend.server.store.update(Store.DIGITAL_KITS, accessed, change);
        String tenant = backend.server.store.get(Store.DIGITAL_KITS, accessed).get("tenantId").getAsString();
        for (int status : new int[] {Store.SR_NEW, Store.SR_UNDER_PROGRESS, Store.SR_CLOSED}) {
            JsonObject request = new JsonObject();
            request.addProperty("tenantId", tenant);
            request.addProperty("srStatus", status);
            backend.server.store.insert(Store.SERVICE_REQUESTS, request);
        }
        Activity terms = Backend.signIn("9811100001", "secret12");
        shadowOf(terms).clickMenuItem(R.id.accept_terms_menu);
        DashboardActivity dashboard = (DashboardActivity) Backend.next(terms);

        Backend.await(() -> text(dashboard, R.id.issued_dks_count_tv).equals("3"));
        assertEquals("1", text(dashboard, R.id.accessed_dks_count_tv));
        assertEquals("2", text(dashboard, R.id.unique_customers_count_tv));
        assertEquals("2", text(dashboard, R.id.service_requests_count_tv));

        kit(backend, token, "9000000003");
        pull(dashboard.findViewById(R.id.swipe_refresh_layout));
        Backend.await(() -> text(dashboard, R.id.issued_dks_count_tv).equals("4"));
        assertEquals("3", text(dashboard, R.id.unique_customers_count_tv));
    }

    /** Pulls the view down from its top, as a finger would. */
    static void pull(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 805, 0));
        // the spinner's settling animation ends as its last frame is drawn, which the host does not draw
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                end.invoke(((ViewGroup) view).getChildAt(i));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
