/*
 * Robolectric tests that follow the dashboard's More menu to the page screens and the reports
 * dashboard. For the pages, each test reads the URL last loaded into the screen's web view and the
 * title shown. For the reports, each tile's click is matched to the screen it must open.
 */
package com.dorbevio.vendor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.CouponRedemptionReportsActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.DkPurchaseReportsActivity;
import com.dorbevio.vendor.ui.screens.DkReportsActivity;
import com.dorbevio.vendor.ui.screens.FeedbackReportsActivity;
import com.dorbevio.vendor.ui.screens.PushNotificationsReportsActivity;
import com.dorbevio.vendor.ui.screens.SubscriptionReportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Rule
    public final Backend backend = new Backend();

    static String page(Activity activity) {
        // Returns the last URL that the shadow web view recorded for the screen's web_view.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** The more-menu's terms or privacy link (its view id) opens that page. */
    static Activity link(DashboardActivity dashboard, int id) {
        // Clicks a view inside the More menu by its id and returns the activity that the click
        // started.
        Backend.moreMenu(dashboard).findViewById(id).performClick();
        return Backend.next(dashboard);
    }

    @Test
    public void termsPrivacyAndHelpPagesFromTheMoreMenu() {
        DashboardActivity dashboard = backend.dashboard("9811100011", "Singh Motors");
        Activity terms = link(dashboard, R.id.terms_conditions_tv);
        assertEquals("https://vendor-portal.example/mob_TermsOfUse.html", page(terms));
        assertTrue(Backend.shows(terms, terms.getString(R.string.terms_conditions_title_label)));
        Activity privacy = link(dashboard, R.id.privacy_policies_tv);
        assertEquals("https://vendor-portal.example/mob_PrivacyPolicy.html", page(privacy));
        // Menu position 9 opens the help page. In DashboardTest that same position starts
        // TermsAndPolicies, which here loads the help centre URL.
        Activity help = Backend.more(dashboard, 9);
        assertEquals("http://support.helpdesk.example/business-app-for-merchants-and-partners", page(help));
        assertTrue(Backend.shows(help, help.getString(R.string.nav_item_help_center)));
    }

    @Test
    public void reportsDashboardOpensEachReport() {
        DashboardActivity dashboard = backend.dashboard("9811100013", "Iyer Appliances");
        // Menu position 6 is the reports dashboard, as in DashboardTest's option order.
        Activity reports = Backend.more(dashboard, 6);
        // Tiles and screens are paired by index. The same reports activity is clicked on every
        // pass, and Backend.next is expected to return only the screen that the latest click
        // started.
        int[] tiles = {R.id.dk_reports_layout, R.id.dk_purchase_reports_layout, R.id.feedback_campaign_reports_layout,
                R.id.push_notifications_reports_layout, R.id.copoun_redemption_reports_layout, R.id.subscription_reports_layout};
        Class<?>[] screens = {DkReportsActivity.class, DkPurchaseReportsActivity.class, FeedbackReportsActivity.class,
                PushNotificationsReportsActivity.class, CouponRedemptionReportsActivity.class, SubscriptionReportActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            reports.findViewById(tiles[i]).performClick();
            assertEquals(screens[i], Backend.next(reports).getClass());
        }
    }
}
