/*
 * Seeds purchase records straight into the server store and checks that both the dashboard's
 * earnings figure and the earnings screen count only the PAID purchases. The earnings screen also
 * lists one row per paid payment and is expected to show 2 distinct customers.
 */
package com.dorbevio.vendor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    @Rule
    public final Backend backend = new Backend();

    /** A customer's purchase from the outlet, as the purchases' own calls record it. */
    void purchase(String tenantId, String consumer, String mobile, double amount, String paymentStatus) {
        JsonObject log = new JsonObject();
        log.addProperty("tenantId", tenantId);
        log.addProperty("consumerName", consumer);
        log.addProperty("consumerMobile", mobile);
        log.addProperty("amount", amount);
        log.addProperty("paymentStatus", paymentStatus);
        backend.server.store.insert("purchaseLogs", log);
    }

    @Test
    public void earningsAndTheDashboardTotalComeFromThePaidPurchases() {
        backend.outlet("9811100041", "Bose Sounds", "secret12");
        backend.paid("9811100041", "BASIC_MONTHLY");
        String tenant = backend.tenant("9811100041");
        // The paid amounts add up to 1500 + 250.50 = 1750.50. The PENDING 999 must be left out,
        // and the two paid purchases come from two distinct customers.
        purchase(tenant, "Ravi", "9000000011", 1500, "PAID");
        purchase(tenant, "Meena", "9000000012", 250.5, "PAID");
        purchase(tenant, "Ravi", "9000000011", 999, "PENDING");
        DashboardActivity dashboard = Backend.signedIn("9811100041");
        // endsWith is used because the figure carries a prefix before the amount.
        Backend.await(() -> Backend.text(dashboard, R.id.earnings_tv).endsWith(" 1750.50"));

        dashboard.findViewById(R.id.daily_earnings_cv).performClick();
        Activity earnings = Backend.next(dashboard);
        Backend.await(() -> Backend.text(earnings, R.id.total_earnings_tv).endsWith(" 1750.50"));
        assertEquals("2", Backend.text(earnings, R.id.total_customers_tv));
        Backend.await(() -> Backend.shows(earnings, "Payment made by Ravi") && Backend.shows(earnings, "Payment made by Meena"));
        // The pending amount must not appear anywhere on the screen.
        assertFalse(Backend.shows(earnings, "999.00"));
    }
}
