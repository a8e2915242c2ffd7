package com.dorbevio.vendor.campaigns;

import static com.dorbevio.vendor.campaigns.CampaignScreens.campaign;
import static com.dorbevio.vendor.campaigns.CampaignScreens.click;
import static com.dorbevio.vendor.campaigns.CampaignScreens.kit;
import static com.dorbevio.vendor.campaigns.CampaignScreens.more;
import static com.dorbevio.vendor.campaigns.CampaignScreens.search;
import static com.dorbevio.vendor.campaigns.CampaignScreens.tapRow;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CampaignReportsTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Job 5: push-notification reports are listed and searched; a campaign's details show how
     * many of its notifications the consumers opened, and the rest as dismissed.
     */
    @Test
    public void pushReportsListedSearchedWithOpenedCounts() {
        DashboardActivity dashboard = backend.dashboard("9876500011", "Sharma Electronics");
        kit(backend, "Rahul Verma", "9000000001", "Galaxy S9");
        kit(backend, "Priya Nair", "9000000003", "Galaxy S9");
        kit(backend, "Amit Shah", "9000000004", "Bravia 40");
        JsonObject diwali = campaign(backend, 1, "Diwali sale");
        campaign(backend, 1, "New year offer");
        List<JsonObject> sent = backend.server.store.list("notifications", n -> Store.str(diwali, "campaignCode").equals(Store.str(n, "notificationCode")));
        read(sent.get(0), 10);
        read(sent.get(0), 10);
        read(sent.get(1), 4);
        Backend.await(dashboard::isBillPlanActivated);
        Activity reports = more(dashboard, 6);
        click(reports, R.id.push_notifications_reports_layout);
        Activity list = Backend.next(reports);
        Backend.await(() -> Backend.shows(list, "New year offer"));
        search(list, "diwali");
        Backend.await(() -> !Backend.shows(list, "New year offer") && Backend.shows(list, "Diwali sale"));
        tapRow(list, R.id.push_notifications_reports_rv, "Diwali sale");
        Activity details = Backend.next(list);
        Backend.await(() -> "1".equals(text(details, R.id.total_viewed_count_tv)));
        assertEquals("3", text(details, R.id.total_sent_count_tv));
        assertEquals("2", text(details, R.id.total_dismissed_count_tv));
    }

    /** A consumer's app reports the notification read (10) or deleted (4), as C7 stores it. */
    private void read(JsonObject notification, int status) {
        JsonObject log = new JsonObject();
        log.addProperty("notificationId", Store.str(notification, "guid"));
        log.addProperty("logStatus", status);
        log.addProperty("campaignCode", Store.str(notification, "notificationCode"));
        backend.server.store.insert("campaignLogs", log);
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
