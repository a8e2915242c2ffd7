package com.dorbevio.vendor.campaigns;

import static com.dorbevio.vendor.campaigns.CampaignScreens.click;
import static com.dorbevio.vendor.campaigns.CampaignScreens.kit;
import static com.dorbevio.vendor.campaigns.CampaignScreens.pickDate;
import static com.dorbevio.vendor.campaigns.CampaignScreens.select;
import static com.dorbevio.vendor.campaigns.CampaignScreens.tab;
import static com.dorbevio.vendor.campaigns.CampaignScreens.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
public class CreateCampaignTest {

    @Rule
    public final Backend backend = new Backend();

    /** Job 1: a push campaign from the dashboard's campaign tab reaches the consumers whose kits match its filter. */
    @Test
    public void pushCampaignReachesTheConsumersTheFilterMatches() {
        DashboardActivity dashboard = backend.dashboard("9876500001", "Sharma Electronics");
        kit(backend, "Rahul Verma", "9000000001", "Galaxy S9");
        kit(backend, "Rahul Gupta", "9000000002", "Bravia 40");
        kit(backend, "Priya Nair", "9000000003", "Galaxy S9");
        Backend.await(dashboard::isBillPlanActivated);
        dashboard.findViewById(R.id.bottom_navigation_container).findViewById(1).performClick();
        Activity create = Backend.next(dashboard);
        type(create, R.id.input_title, "Diwali sale");
        type(create, R.id.input_msg, "Visit us this week");
        tab(create, 1);
        pickDate(create, R.id.date_iv, 2);
        click(create, R.id.rb_consumers);
        select(create, R.id.filter_operator_spinner, "contains");
        type(create, R.id.filter_value_et, "rahul");
        click(create, R.id.add_another_filter_tv);
        click(create, R.id.send_now_bttn);
        Backend.await(() -> Backend.shows(create, "Campaign created successfully"));

        JsonObject campaign = backend.server.store.first("campaigns", c -> true);
        assertEquals(2, campaign.get("totalSent").getAsInt());
        assertEquals(2, backend.server.store.list("notifications", n ->
                Store.str(campaign, "campaignCode").equals(Store.str(n, "notificationCode"))).size());
    }

    /** Job 1: the quick actions' extended-warranty sell opens the same screen with its flag, for all the outlet's consumers. */
    @Test
    public void extendedWarrantySellFromQuickActions() {
        DashboardActivity dashboard = backend.dashboard("9876500002", "Sharma Electronics");
        kit(backend, "Rahul Verma", "9000000001", "Galaxy S9");
        kit(backend, "Priya Nair", "9000000003", "Galaxy S9");
        Backend.await(dashboard::isBillPlanActivated);
        dashboard.findViewById(R.id.bottom_navigation_container).findViewById(0).performClick();
        Activity quick = Backend.next(dashboard);
        select(quick, R.id.sell_spinner, "Extended Warranty");
        Activity create = Backend.next(quick);
        type(create, R.id.input_title, "Extend your warranty");
        type(create, R.id.input_msg, "Two more years of cover");
        tab(create, 1);
        pickDate(create, R.id.date_iv, 1);
        click(create, R.id.send_now_bttn);
        Backend.await(() -> Backend.shows(create, "Campaign created successfully"));

        JsonObject campaign = backend.server.store.first("campaigns", c -> true);
        assertEquals("extendedWarranty", Store.str(campaign, "templateName"));
        assertEquals(2, campaign.get("totalSent").getAsInt());
    }
}
