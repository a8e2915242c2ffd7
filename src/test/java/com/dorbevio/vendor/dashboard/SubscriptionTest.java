/*
 * Robolectric tests of buying a subscription. A new unpaid outlet signs in, opens the plans from
 * the renew button, picks a plan by its price and pays. The test then plays the payment page's
 * script against the server and calls the page's JavaScript interface with the gateway's answer. A
 * failed payment leaves the record pending and the screens locked. A paid one goes through the
 * confirmation screen, and after a resume the master sync brings the plan code and next billing
 * date into the local profile table.
 */
package com.dorbevio.vendor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.ui.screens.CreateCampaignActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.PaymentWebPageActivity;
import com.dorbevio.vendor.ui.screens.PurchaseConfirmationActivity;
import com.dorbevio.vendor.ui.screens.SubscriptionsActivity;
import com.dorbevio.vendor.ui.util.PermissionsUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Rule
    public final Backend backend = new Backend();

    /** The app keeps a bought subscription in a static flag that nothing resets; the next test starts without it. */
    @After
    public void forgetTheSubscription() {
        // Runs after every test, whatever the outcome, so that a successful purchase in one test
        // cannot unlock screens in the next.
        SubscriptionsActivity.SUBSCRIPTION_BOUGHT = false;
    }

    /** A new outlet that has paid nothing, signed in through the sign-in screen: its dashboard. */
    DashboardActivity unpaidDashboard(String mobile) {
        backend.outlet(mobile, "Nair Digital", "secret12");
        DashboardActivity dashboard = Backend.signedIn(mobile);
        shadowOf(dashboard.getApplication()).grantPermissions(PermissionsUtils.PERMISSIONS_STORAGE);
        return dashboard;
    }

    /** From the dashboard's renew button to the plans, the one whose row shows the price chosen, and Pay. */
    static Activity choosePlanAndPay(DashboardActivity dashboard, String price) {
        // The renew button appears only once the dashboard knows the outlet is unpaid. The plan
        // row is matched by its price text, and its main_lay is the part that takes the click. The
        // plans activity is returned so the caller can read the screen that Pay started.
        Backend.await(() -> dashboard.findViewById(R.id.renew_subscription_button).isShown());
        dashboard.findViewById(R.id.renew_subscription_button).performClick();
        Activity plans = Backend.next(dashboard);
        RecyclerView rows = plans.findViewById(R.id.subscriptions_rv);
        View row = Backend.await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.tv)).getText().toString().contains(price)) {
                    return rows.getChildAt(i).findViewById(R.id.main_lay);
                }
            }
            return null;
        });
        row.performClick();
        plans.findViewById(R.id.pay_now_button).performClick();
        return plans;
    }

    /**
     * Plays the browser on the payment page: the page's script asks the gateway for the
     * transaction's answer and hands it to the app's PayU interface.
     */
    static void runPaymentPage(Activity page) throws Exception {
        // The page's HTML comes from loadDataWithBaseURL. Its first fetch('…') path is joined to
        // the base URL and requested with the JDK HTTP client, the way the page script would
        // request it.
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        Matcher fetch = Pattern.compile("fetch\\('([^']+)'\\)").matcher(loaded.data);
        assertTrue(fetch.find());
        String answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(loaded.baseUrl + fetch.group(1))).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        Object payU = shadowOf(web).getJavascriptInterface("PayU");
        // Only a "success" status calls onSuccess; any other status calls onFailure. Either way
        // the raw JSON answer is passed in, and setAccessible lets a non-public method be called.
        boolean paid = "success".equals(JsonParser.parseString(answer).getAsJsonObject().get("status").getAsString());
        Method method = payU.getClass().getDeclaredMethod(paid ? "onSuccess" : "onFailure", String.class);
        method.setAccessible(true);
        method.invoke(payU, answer);
    }

    static JsonObject payment(Backend backend, String planCode) {
        // Finds the payment record whose refDesc holds the plan code.
        return backend.server.store.first(Store.PAYMENTS, p -> planCode.equals(Store.str(p, "refDesc")));
    }

    @Test
    public void gatewayAnswersUnpaidSoThePaymentFailsAndTheScreensStayLocked() throws Exception {
        DashboardActivity dashboard = unpaidDashboard("9811100031");
        // Tab 1 is the campaign screen. While the outlet is unpaid, it must show the expired
        // message and start no screen.
        Backend.tab(dashboard, 1);
        assertTrue(Backend.shows(dashboard, dashboard.getString(R.string.subscription_expired_please_renew)));
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // The server is never marked paid here, so the gateway's answer is not "success" and the
        // record stays PENDING with the plan's 499.
        Activity plans = choosePlanAndPay(dashboard, "499.00");
        Activity page = Backend.next(plans);
        runPaymentPage(page);
        Backend.returns(page, plans);
        Backend.await(() -> Backend.shows(plans, plans.getString(R.string.transaction_failed)));
        assertEquals("PENDING", Store.str(payment(backend, "BASIC_MONTHLY"), "txnPGStatus"));
        assertEquals(499.0, payment(backend, "BASIC_MONTHLY").get("amount").getAsDouble(), 0);
    }

    @Test
    public void paidPlanReachesTheMasterSyncAndOpensTheScreensBehindTheCheck() throws Exception {
        DashboardActivity dashboard = unpaidDashboard("9811100032");
        Activity plans = choosePlanAndPay(dashboard, "4999.00");
        Activity page = Backend.next(plans);
        assertEquals(PaymentWebPageActivity.class, page.getClass());
        // The payment record is created once the page opens, so the test waits for it. It is
        // marked paid before the page runs, so that the gateway answers success.
        String txn = Store.str(Backend.await(() -> payment(backend, "PRO_YEARLY")), "txnDorbevioId");
        backend.server.markPaid(txn);
        runPaymentPage(page);
        Backend.returns(page, plans);

        Activity confirmation = Backend.next(plans);
        assertEquals(PurchaseConfirmationActivity.class, confirmation.getClass());
        assertTrue(Backend.shows(confirmation, "Txn Id : " + txn));
        assertTrue(Backend.shows(confirmation, "4999.0"));
        confirmation.findViewById(R.id.go_to_dashboard_button).performClick();
        Backend.returns(confirmation, plans);
        Backend.await(plans::isFinishing);

        // Pausing and resuming the dashboard lets the master sync run again and bring the new plan
        // into the local table.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(dashboard);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(dashboard);
        String user = Application.getInstance().getUserProfileUserIdOrGuid();
        Backend.await(() -> "PRO_YEARLY".equals(plan(user)));
        long nextBilling = Long.parseLong(UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_NEXT_BILLING_DATE,
                UserProfileTable.COLUMN_USER_ID_OR_GUID, user));
        // The next billing date must fall 365 days from now, within one day. The difference in
        // milliseconds is divided by 86,400,000 ms per day and rounded.
        assertEquals(365, Math.round((nextBilling - System.currentTimeMillis()) / 86400000.0), 1);
        Backend.tab(dashboard, 1);
        assertEquals(CreateCampaignActivity.class, DashboardTest.started(dashboard));
    }

    static String plan(String user) {
        try {
            // Any error while reading the column returns null, so the await keeps polling until
            // the row holds the plan code.
            return UserProfileTable.getStringColumnValue(UserProfileTable.COLUMN_PLAN_CODE, UserProfileTable.COLUMN_USER_ID_OR_GUID, user);
        } catch (Exception e) {
            return null;
        }
    }
}
