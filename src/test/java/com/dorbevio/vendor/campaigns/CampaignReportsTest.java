/*
 * Checks the app's campaign report screens against campaigns, notifications and answers that are
 * seeded into the backend's store through its HTTP calls. In every test here, the outlet is signed
 * in and consumers are registered through kits. Campaigns are made with CampaignScreens.campaign,
 * and consumer activity is posted with read or answer, all before any report screen opens. Each
 * test then waits for the dashboard's bill plan, opens the More menu's reports entry and goes from
 * the list to the details. Each screen's content is awaited, because it loads asynchronously.
 */
package com.dorbevio.vendor.campaigns;

import static com.dorbevio.vendor.campaigns.CampaignScreens.campaign;
import static com.dorbevio.vendor.campaigns.CampaignScreens.click;
import static com.dorbevio.vendor.campaigns.CampaignScreens.confirm;
import static com.dorbevio.vendor.campaigns.CampaignScreens.tab;
import static com.dorbevio.vendor.campaigns.CampaignScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CampaignReportsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Backend rule
     * object.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Push-notification reports are listed and searched; a campaign's details show how
     * many of its notifications the consumers opened, and the rest as dismissed.
     */
    @Test
    public void pushReportsListedSearchedWithOpenedCounts() {
        DashboardActivity dashboard = backend.dashboard("9876500011", "Sharma Electronics");
        backend.kit("Rahul Verma", "9000000001", "Galaxy S9");
        backend.kit("Priya Nair", "9000000003", "Galaxy S9");
        backend.kit("Amit Shah", "9000000004", "Bravia 40");
        JsonObject diwali = campaign(backend, 1, "Diwali sale");
        campaign(backend, 1, "New year offer");
        // A notification belongs to a campaign when its notificationCode equals the campaign's
        // campaignCode, so this keeps Diwali's three, one per consumer, and leaves out the New
        // year ones.
        List<JsonObject> sent = backend.server.store.list("notifications", n ->
                Store.str(diwali, "campaignCode").equals(Store.str(n, "notificationCode")));
        // Opening the same notification twice counts as one view. With logs 10 and 10 on the first
        // notification and 4 on the second, the details show 1 viewed, 3 sent and 2 dismissed: the
        // 3 sent minus the 1 viewed, which covers the deleted one and the untouched third.
        read(sent.get(0), 10);
        read(sent.get(0), 10);
        read(sent.get(1), 4);
        Backend.await(dashboard::isBillPlanActivated);
        Activity reports = Backend.more(dashboard, 6);
        click(reports, R.id.push_notifications_reports_layout);
        Activity list = Backend.next(reports);
        // Waiting for the later-made campaign makes sure the list has loaded before its labels are
        // checked.
        Backend.await(() -> Backend.shows(list, "New year offer"));
        assertTrue(Backend.texts(list).contains("Sent"));
        Backend.search((BaseFragmentActivity) list, "diwali");
        // The lowercase query still finds "Diwali sale", and the wait lasts until the other
        // campaign has left the filtered list.
        Backend.await(() -> !Backend.shows(list, "New year offer") && Backend.shows(list, "Diwali sale"));
        tapRow(list, R.id.push_notifications_reports_rv, "Diwali sale");
        Activity details = Backend.next(list);
        // The details load asynchronously, so only the first count is awaited, and the others are
        // read once it shows.
        Backend.await(() -> "1".equals(Backend.text(details, R.id.total_viewed_count_tv)));
        assertEquals("3", Backend.text(details, R.id.total_sent_count_tv));
        assertEquals("2", Backend.text(details, R.id.total_dismissed_count_tv));
    }

    /** A campaign is edited from its report details, then deleted there. */
    @Test
    public void editThenDeleteFromDetails() {
        DashboardActivity dashboard = backend.dashboard("9876500012", "Sharma Electronics");
        backend.kit("Rahul Verma", "9000000001", "Galaxy S9");
        backend.kit("Priya Nair", "9000000003", "Bravia 40");
        // The filter keeps only Priya's Bravia 40 kit, so the campaign reaches one consumer, the
        // totalSent of 1 checked after the edit.
        JsonObject diwali = campaign(backend, 1, "Diwali sale", "{\"filterName\":\"p_ProductModel\",\"operator\":\"IS\",\"filterValue\":\"Bravia 40\"}");
        Backend.await(dashboard::isBillPlanActivated);
        Activity reports = Backend.more(dashboard, 6);
        click(reports, R.id.push_notifications_reports_layout);
        Activity list = Backend.next(reports);
        Backend.await(() -> Backend.shows(list, "Diwali sale"));
        tapRow(list, R.id.push_notifications_reports_rv, "Diwali sale");
        Activity details = Backend.next(list);
        Backend.await(() -> details.findViewById(R.id.edit_layout).isShown());
        click(details, R.id.edit_layout);
        // The edit screen opens over the details screen, which stays alive for the delete at the
        // end.
        Activity edit = Backend.next(details);
        Backend.type(edit, R.id.input_title, "Diwali mega sale");
        tab(edit, 1);
        // the loaded filter, added again as the edit screen asks
        Spinner operator = edit.findViewById(R.id.filter_operator_spinner);
        // The name spinner is filled from the stored filter asynchronously, and the one-second
        // idle after it lets the operator spinner settle on its loaded value too.
        Backend.await(() -> "Product Model".equals(((Spinner) edit.findViewById(R.id.filter_name_spinner)).getSelectedItem()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The shown label "is" is stored as the operator "IS", which is checked after the update.
        assertEquals("is", operator.getSelectedItem());
        click(edit, R.id.add_another_filter_tv);
        click(edit, R.id.send_now_bttn);
        confirm(edit, "Update campaign successful");
        JsonObject stored = backend.server.store.get("campaigns", Store.str(diwali, "guid"));
        assertEquals("Diwali mega sale", Store.str(stored, "campaignTitle"));
        assertEquals("IS", Store.str(stored.getAsJsonArray("campaignFilterModels").get(0).getAsJsonObject(), "operator"));
        assertEquals(1, stored.get("totalSent").getAsInt());

        // The delete is tapped on the details screen that is still under the edit screen.
        click(details, R.id.delete_layout);
        confirm(details, "Would you like to delete");
        // The details screen finishes once the delete is confirmed, and after that the store has
        // nothing under the campaign's guid.
        Backend.await(details::isFinishing);
        assertNull(backend.server.store.get("campaigns", Store.str(diwali, "guid")));
    }

    /** A feedback report's details show its question's statistics from the consumers' stored answers. */
    @Test
    public void feedbackReportWithAnswerStatistics() {
        DashboardActivity dashboard = backend.dashboard("9876500013", "Sharma Electronics");
        JsonObject rahul = backend.kit("Rahul Verma", "9000000001", "Galaxy S9");
        JsonObject priya = backend.kit("Priya Nair", "9000000003", "Galaxy S9");
        backend.kit("Amit Shah", "9000000004", "Bravia 40");
        JsonObject visit = campaign(backend, 6, "Store visit");
        answer(visit, rahul, "5");
        answer(visit, priya, "3");
        // Priya's second answer counts in place of her first. The details show one five and one
        // four, 2 participants, 1 unanswered (Amit) and an average of (5 + 4) / 2 = 4.5; counting
        // her 3 as well would give 12 / 3 = 4.
        answer(visit, priya, "4");
        Backend.await(dashboard::isBillPlanActivated);
        Activity reports = Backend.more(dashboard, 6);
        click(reports, R.id.feedback_campaign_reports_layout);
        Activity list = Backend.next(reports);
        Backend.await(() -> Backend.shows(list, "Store visit"));
        // the list's Integer average cuts 4.5 to 4
        assertTrue(Backend.shows(list, "Average rating : 4.0"));
        tapRow(list, R.id.feedback_reports_rv, "Store visit");
        Activity details = Backend.next(list);
        Backend.await(() -> "1".equals(Backend.text(details, R.id.five_rating_count_tv)));
        assertEquals("1", Backend.text(details, R.id.four_rating_count_tv));
        assertEquals("2", Backend.text(details, R.id.total_participants_count_tv));
        assertEquals("1", Backend.text(details, R.id.total_unanswered_count_tv));
        assertTrue(Backend.shows(details, " : 4.5"));
    }

    /** A consumer answers the feedback campaign's question in the consumers' app (the stand-in's admin call). */
    private void answer(JsonObject campaign, JsonObject kit, String rating) {
        JsonObject question = campaign.getAsJsonArray("feedbackQuestionModels").get(0).getAsJsonObject();
        // The body is built by concatenation, so the rating goes as a quoted JSON string, and the
        // call carries no token.
        backend.post("/admin/feedbackAnswer", null, "{\"campaignGuid\":\"" + Store.str(campaign, "guid")
                + "\",\"questionGuid\":\"" + Store.str(question, "guid") + "\",\"consumerGuid\":\"" + Store.str(kit, "consumerGuid")
                + "\",\"answer\":\"" + rating + "\"}");
    }

    /** A consumer's app reports the notification read (10) or deleted (4) (the stand-in's admin call). */
    private void read(JsonObject notification, int status) {
        // The notification's guid becomes notificationId, and logStatus is sent unquoted, as a
        // JSON number.
        backend.post("/admin/campaignLog", null, "{\"notificationId\":\"" + Store.str(notification, "guid") + "\",\"logStatus\":" + status + "}");
    }
}
