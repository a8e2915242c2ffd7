/*
 * Robolectric tests of the dashboard screen: each test seeds the server-side store through the
 * Backend rule, signs an outlet in, then checks what the dashboard shows or which screen a click
 * starts. The counters test changes the store after the first load and needs a pull-to-refresh to
 * see the change. The helpers started and pull are shared, and started is also used by
 * SubscriptionTest to read which activity a click opened.
 */
package com.dorbevio.vendor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.screens.AddProductActivity;
import com.dorbevio.vendor.ui.screens.BusinessProfileActivity;
import com.dorbevio.vendor.ui.screens.ChangePasswordActivity;
import com.dorbevio.vendor.ui.screens.CreateCampaignActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.MasterDataMappingActivity;
import com.dorbevio.vendor.ui.screens.ProductManagementReportsActivity;
import com.dorbevio.vendor.ui.screens.PurchaseItemsActivity;
import com.dorbevio.vendor.ui.screens.PurchaseManagementReportsActivity;
import com.dorbevio.vendor.ui.screens.QuickActionActivity;
import com.dorbevio.vendor.ui.screens.ReportsDashBoardActivity;
import com.dorbevio.vendor.ui.screens.ServiceRequestReportsActivity;
import com.dorbevio.vendor.ui.screens.TermsAndPolicies;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own rule and
     * its own seeded store.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void leavingTheDashboardAsItOpensIsSafe() {
        // The dashboard is closed straight after it opens, and the main looper then runs for two
        // seconds so that work queued by start-up runs after the activity is gone. The test passes
        // only if none of that work throws.
        Backend.close(backend.dashboard("9811100009", "Quick Exit Stores"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void countersShowTheMasterSyncAfterSignInAndPull() throws Exception {
        backend.outlet("9811100001", "Kumar Stores", "secret12");
        backend.paid("9811100001", "BASIC_MONTHLY");
        // Three kits go to two distinct customers. The first kit's guid is kept so that only that
        // kit can be marked downloaded, which gives issued 3, accessed 1 and unique customers 2.
        String accessed = Store.str(backend.kit("Asha", "9000000001", "X1"), "guid");
        backend.kit("Asha", "9000000001", "X1");
        backend.kit("Asha", "9000000002", "X1");
        JsonObject change = new JsonObject();
        change.addProperty("dkStatus", Store.STATUS_DOWNLOADED);
        backend.server.store.update(Store.DIGITAL_KITS, accessed, change);
        String tenant = backend.tenant("9811100001");
        // One request is inserted for each of three statuses, and the dashboard is expected to
        // count 2 of them.
        for (int status : new int[] {Store.SR_NEW, Store.SR_UNDER_PROGRESS, Store.SR_CLOSED}) {
            JsonObject request = new JsonObject();
            request.addProperty("tenantId", tenant);
            request.addProperty("srStatus", status);
            backend.server.store.insert(Store.SERVICE_REQUESTS, request);
        }
        DashboardActivity dashboard = Backend.signedIn("9811100001");

        // The test waits until the sync has filled the issued counter before it reads the other
        // counters once each.
        Backend.await(() -> Backend.text(dashboard, R.id.issued_dks_count_tv).equals("3"));
        assertEquals("1", Backend.text(dashboard, R.id.accessed_dks_count_tv));
        assertEquals("2", Backend.text(dashboard, R.id.unique_customers_count_tv));
        assertEquals("2", Backend.text(dashboard, R.id.service_requests_count_tv));
        // The amount is awaited on its own. It is expected to read ₹ 499 for the BASIC_MONTHLY
        // plan paid above.
        Backend.await(() -> Backend.text(dashboard, R.id.subscription_amount_tv).equals("₹ 499"));
        // The referral code stored on the server's tenant record must reach the local database
        // through the master sync.
        assertEquals(Store.str(backend.server.store.get(Store.TENANTS, tenant), "myReferralCode"),
                new MasterDataAction().getDKCreditDetailsFromDB().getMyReferralCode());

        // This kit is added after the first load for a third new customer, so only the pull can
        // bring issued to 4 and unique customers to 3.
        backend.kit("Asha", "9000000003", "X1");
        pull(dashboard.findViewById(R.id.swipe_refresh_layout));
        Backend.await(() -> Backend.text(dashboard, R.id.issued_dks_count_tv).equals("4"));
        assertEquals("3", Backend.text(dashboard, R.id.unique_customers_count_tv));
    }

    /**
     * Waits until the activity has started another one and returns the class of its target. An
     * intent with no component has no class to load, so Intent.class stands for it in the expected
     * arrays.
     */
    static Class<?> started(Activity activity) {
        Intent intent = Backend.await(() -> shadowOf(activity).getNextStartedActivity());
        try {
            return intent.getComponent() == null ? Intent.class : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bottomNavigationAndMoreMenuOpenTheirScreens() {
        DashboardActivity dashboard = backend.dashboard("9811100002", "Verma Traders");
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Tab index i is matched to the screen at the same index, so tabs 0, 1 and 2 must open
        // these three screens in this order.
        Class<?>[] tabs = {QuickActionActivity.class, CreateCampaignActivity.class, ServiceRequestReportsActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            Backend.tab(dashboard, i);
            assertEquals(tabs[i], started(dashboard));
        }
        // The options are in the More menu's position order. Positions 7 and 10 start intents with
        // no component, so they appear as Intent.class.
        Class<?>[] options = {AddProductActivity.class, BusinessProfileActivity.class, MasterDataMappingActivity.class,
                ProductManagementReportsActivity.class, PurchaseItemsActivity.class, PurchaseManagementReportsActivity.class,
                ReportsDashBoardActivity.class, Intent.class, ChangePasswordActivity.class, TermsAndPolicies.class, Intent.class};
        for (int i = 0; i < options.length; i++) {
            ((ListView) Backend.moreMenu(dashboard).findViewById(R.id.menu_more_lv)).performItemClick(null, i, i);
            assertEquals(options[i], started(dashboard));
        }
    }

    /** Pulls the view down from its top, as a finger would. */
    static void pull(View view) {
        // The gesture goes down 5 px from the top at mid-width, then makes 20 moves of 40 px at 10
        // ms steps to y = 805, and lifts at t + 220 ms.
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 805, 0));
        // the spinner's settling animation ends as its last frame is drawn, which the host does not draw
        try {
            // onAnimationEnd is protected, so it is looked up on View and made accessible.
            // Method.invoke still dispatches to any override in each child's class.
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                end.invoke(((ViewGroup) view).getChildAt(i));
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into an assertion error, so the test fails instead of
            // going on without the animation ended.
            throw new AssertionError(e);
        }
    }
}
