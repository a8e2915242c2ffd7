/*
 * Tests the coupon redemption screen reached from the dashboard's More menu. The coupons come from
 * a campaign posted straight to the backend with no filter, and the first test finds the one
 * stored for Rahul. It then looks him up by mobile, redeems that coupon and tries again. The
 * second test covers the screen's refusals before any coupon is listed.
 */
package com.dorbevio.vendor.campaigns;

import static com.dorbevio.vendor.campaigns.CampaignScreens.campaign;
import static com.dorbevio.vendor.campaigns.CampaignScreens.click;
import static com.dorbevio.vendor.campaigns.CampaignScreens.confirm;
import static com.dorbevio.vendor.campaigns.CampaignScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
public class RedeemCouponTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * From the dashboard's More menu, a consumer's mobile lists that consumer's coupons;
     * the one tapped is applied once and a second try is refused. (The redemption report opening
     * from the reports dashboard is PagesTest's.)
     */
    @Test
    public void couponAppliedOnceThenRefused() {
        DashboardActivity dashboard = backend.dashboard("9876500021", "Sharma Electronics");
        JsonObject rahul = backend.kit("Rahul Verma", "9000000001", "Galaxy S9");
        backend.kit("Priya Nair", "9000000003", "Galaxy S9");
        // With no filter both consumers are reached, so Rahul's coupon is picked out by its
        // consumerGuid.
        campaign(backend, 7, "20% off cases");
        JsonObject coupon = backend.server.store.first("coupons", c ->
                Store.str(rahul, "consumerGuid").equals(Store.str(c, "consumerGuid")));
        String code = Store.str(coupon, "couponCode");
        Backend.await(dashboard::isBillPlanActivated);
        Activity redeem = Backend.more(dashboard, 12);
        Backend.type(redeem, R.id.input_mobile_et, "9000000001");
        click(redeem, R.id.go_bttn);
        Backend.await(() -> Backend.shows(redeem, code));
        // There is exactly one row, so Priya's coupon is not listed for Rahul's number.
        assertEquals(1, ((android.view.ViewGroup) redeem.findViewById(R.id.coupons_rv)).getChildCount());
        tapRow(redeem, R.id.coupons_rv, code);
        click(redeem, R.id.redeem_bttn);
        // The success alert names both the coupon code and the campaign's title.
        confirm(redeem, "Coupon " + code + " applied: 20% off cases");
        // A second tap on the same selected coupon gets the already-redeemed message instead.
        click(redeem, R.id.redeem_bttn);
        Backend.await(() -> Backend.shows(redeem, "Coupon " + code + " has already been redeemed."));
        assertTrue(coupon.get("redeemed").getAsBoolean());
    }

    /** The screen's own check on an empty mobile number, and the stand-in's refusal of a number no customer has. */
    @Test
    public void emptyAndUnknownMobile() {
        DashboardActivity dashboard = backend.dashboard("9876500022", "Sharma Electronics");
        Backend.await(dashboard::isBillPlanActivated);
        Activity redeem = Backend.more(dashboard, 12);
        // An empty mobile number is refused with an error on the field itself.
        click(redeem, R.id.go_bttn);
        TextView mobile = redeem.findViewById(R.id.input_mobile_et);
        assertEquals("Please enter the mobile number", String.valueOf(mobile.getError()));
        Backend.type(redeem, R.id.input_mobile_et, "9111111111");
        click(redeem, R.id.go_bttn);
        // A number with no customer gets this message, and the coupon list stays hidden.
        Backend.await(() -> Backend.shows(redeem, "No customer has this mobile number."));
        assertFalse(redeem.findViewById(R.id.coupons_rv).isShown());
    }
}
