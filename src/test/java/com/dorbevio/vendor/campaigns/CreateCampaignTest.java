/*
 * Drives the campaign creation screen from start to finish, then checks what the backend store
 * holds. Each test signs in an outlet and seeds products or consumer kits, then waits for the bill
 * plan. It reaches the create screen from the campaign tab or a quick-actions spinner and fills
 * the first tab (type, picture, title, message). It then sets the date and audience on the second
 * tab and taps send. The asserts read the store directly and take its first campaign, since each
 * test creates at most one.
 */
package com.dorbevio.vendor.campaigns;

import static com.dorbevio.vendor.campaigns.CampaignScreens.attachImage;
import static com.dorbevio.vendor.campaigns.CampaignScreens.click;
import static com.dorbevio.vendor.campaigns.CampaignScreens.pickDate;
import static com.dorbevio.vendor.campaigns.CampaignScreens.tab;
import static com.dorbevio.vendor.campaigns.CampaignScreens.tapRow;
import static com.dorbevio.vendor.campaigns.CampaignScreens.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CreateCampaignTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * A push campaign from the dashboard's campaign tab, for the consumers with a kit of
     * the models chosen from the outlet's products and a name containing "rahul", reaches
     * just those consumers, each with a notification.
     */
    @Test
    public void pushCampaignReachesTheConsumersItsFiltersMatch() {
        DashboardActivity dashboard = backend.dashboard("9876500001", "Sharma Electronics");
        // These products feed the model choices in the filter value dialog, and the later wait for
        // "Note 10" confirms they have loaded.
        for (String model : new String[] {"Galaxy S9", "Bravia 40", "Note 10"}) {
            backend.post("/product", backend.token, "{\"model\":\"" + model + "\",\"name\":\"" + model + "\"}");
        }
        // The audience works out as follows. Models Galaxy S9 or Note 10 keep Rahul Verma, Priya
        // and Rahul Mehta, and a name containing "rahul" then leaves Rahul Verma and Rahul Mehta.
        // That is the 2 asserted, so the name match ignores case.
        backend.kit("Rahul Verma", "9000000001", "Galaxy S9");
        backend.kit("Rahul Gupta", "9000000002", "Bravia 40");
        backend.kit("Priya Nair", "9000000003", "Galaxy S9");
        backend.kit("Rahul Mehta", "9000000004", "Note 10");
        Backend.await(dashboard::isBillPlanActivated);
        Backend.tab(dashboard, 1);
        Activity create = Backend.next(dashboard);
        Backend.type(create, R.id.input_title, "Diwali sale");
        Backend.type(create, R.id.input_msg, "Visit us this week");
        // The second tab holds the date, audience and filter controls used below.
        tab(create, 1);
        pickDate(create, R.id.date_iv, 2);
        click(create, R.id.rb_consumers);
        Backend.pick(create.findViewById(R.id.filter_name_spinner), "Product Model");
        Backend.pick(create.findViewById(R.id.filter_operator_spinner), "in the following");
        click(create, R.id.filter_value_et);
        Backend.await(() -> Backend.shows(create, "Note 10"));
        tapRow(create, R.id.dialog_lv, "Galaxy S9");
        tapRow(create, R.id.dialog_lv, "Note 10");
        // The dialog's submit acts on a touch, not a click, so touch is used, and it waits until
        // the dialog is detached.
        touch(create.findViewById(R.id.submit_filter_tv));
        // A typed filter counts only once add is tapped; formRefusesEmptyTitleAndUnaddedFilter
        // shows that an unadded filter blocks sending.
        click(create, R.id.add_another_filter_tv);
        Backend.pick(create.findViewById(R.id.filter_name_spinner), "Name");
        Backend.pick(create.findViewById(R.id.filter_operator_spinner), "contains");
        Backend.type(create, R.id.filter_value_et, "rahul");
        click(create, R.id.add_another_filter_tv);
        click(create, R.id.send_now_bttn);
        Backend.await(() -> Backend.shows(create, "Campaign created successfully"));

        JsonObject campaign = backend.server.store.first("campaigns", c -> true);
        assertEquals(2, campaign.get("totalSent").getAsInt());
        // There is one notification per consumer reached, matched by its notificationCode against
        // the campaign's campaignCode.
        assertEquals(2, backend.server.store.list("notifications", n ->
                Store.str(campaign, "campaignCode").equals(Store.str(n, "notificationCode"))).size());
    }

    /** The quick actions' extended-warranty sell opens the same screen with its flag, for all the outlet's consumers. */
    @Test
    public void extendedWarrantySellFromQuickActions() {
        DashboardActivity dashboard = backend.dashboard("9876500002", "Sharma Electronics");
        backend.kit("Rahul Verma", "9000000001", "Galaxy S9");
        backend.kit("Priya Nair", "9000000003", "Galaxy S9");
        Backend.await(dashboard::isBillPlanActivated);
        // Tab 0 opens the quick actions, and picking from their sell spinner opens the create
        // screen that stores templateName "extendedWarranty".
        Backend.tab(dashboard, 0);
        Activity quick = Backend.next(dashboard);
        Backend.pick(quick.findViewById(R.id.sell_spinner), "Extended Warranty");
        Activity create = Backend.next(quick);
        Backend.type(create, R.id.input_title, "Extend your warranty");
        Backend.type(create, R.id.input_msg, "Two more years of cover");
        tab(create, 1);
        pickDate(create, R.id.date_iv, 1);
        // No audience is chosen, so both consumers are reached, giving totalSent 2.
        click(create, R.id.send_now_bttn);
        Backend.await(() -> Backend.shows(create, "Campaign created successfully"));

        JsonObject campaign = backend.server.store.first("campaigns", c -> true);
        assertEquals("extendedWarranty", Store.str(campaign, "templateName"));
        assertEquals(2, campaign.get("totalSent").getAsInt());
    }

    /** A push turned triggered on the settings tab stays a triggered push (4) after a visit to the display tab. */
    @Test
    public void triggeredPushKeepsItsTypeAfterTheDisplayTab() {
        DashboardActivity dashboard = backend.dashboard("9876500006", "Sharma Electronics");
        Backend.await(dashboard::isBillPlanActivated);
        Backend.tab(dashboard, 1);
        Activity create = Backend.next(dashboard);
        click(create, R.id.rb_push);
        Backend.type(create, R.id.input_title, "Warranty ending");
        Backend.type(create, R.id.input_msg, "Renew your cover");
        tab(create, 1);
        pickDate(create, R.id.date_iv, 1);
        // Triggered is chosen on the second tab together with its event days and send time. Going
        // back to tab 0 before sending is the step that the type assertion checks the campaign
        // survives.
        click(create, R.id.rb_triggered);
        Backend.type(create, R.id.event_days_et, "30");
        click(create, R.id.time_picker_tv);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set on the dialog that is shown and then accepted with its positive button.
        time.updateTime(23, 59);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tab(create, 0);
        click(create, R.id.send_now_bttn);
        Backend.await(() -> Backend.shows(create, "Campaign created successfully"));

        assertEquals(4, backend.server.store.first("campaigns", c -> true).get("campaignType").getAsInt());
    }

    /** An offers campaign with its description, picture and expiry gives each consumer it reaches a coupon. */
    @Test
    public void offersCampaignGivesEachConsumerReachedACoupon() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9876500003", "Sharma Electronics");
        backend.kit("Rahul Verma", "9000000001", "Galaxy S9");
        backend.kit("Rahul Gupta", "9000000002", "Bravia 40");
        backend.kit("Priya Nair", "9000000003", "Galaxy S9");
        Backend.await(dashboard::isBillPlanActivated);
        Backend.tab(dashboard, 1);
        Activity create = Backend.next(dashboard);
        click(create, R.id.rb_offers);
        // attachImage writes a small file, passes it back as the crop result and waits for the
        // background tasks to finish; the bytes it returns are compared below with the served
        // document.
        byte[] picture = attachImage(create, R.id.attach_image_layout);
        Backend.type(create, R.id.input_title, "20% off cases");
        Backend.type(create, R.id.input_msg, "For Galaxy owners");
        ((RichEditor) create.findViewById(R.id.rich_text_editor)).setHtml("<b>20%</b> off any case");
        tab(create, 1);
        pickDate(create, R.id.date_iv, 1);
        click(create, R.id.rb_consumers);
        Backend.pick(create.findViewById(R.id.filter_name_spinner), "Product Model");
        // The operator "is" with Galaxy S9 matches Rahul Verma and Priya, which gives the 2
        // coupons; Rahul Gupta's Bravia 40 kit is left out.
        Backend.pick(create.findViewById(R.id.filter_operator_spinner), "is");
        Backend.type(create, R.id.filter_value_et, "Galaxy S9");
        click(create, R.id.add_another_filter_tv);
        tab(create, 0);
        // The offer expiry is on the first tab, 30 days ahead, and a coupon's couponExpiry must
        // equal the campaign's stored expiryDate.
        pickDate(create, R.id.offer_expiry_iv, 30);
        click(create, R.id.send_now_bttn);
        Backend.await(() -> Backend.shows(create, "Campaign created successfully"));

        JsonObject campaign = backend.server.store.first("campaigns", c -> true);
        List<JsonObject> coupons = backend.server.store.list("coupons", c -> true);
        assertEquals(2, coupons.size());
        assertEquals(campaign.get("expiryDate"), coupons.get(0).get("couponExpiry"));
        // The stored documentPath is a URL, and fetching it must return exactly the bytes that
        // were attached.
        String path = Store.str(campaign.getAsJsonArray("documentModels").get(0).getAsJsonObject(), "documentPath");
        assertArrayEquals(picture, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(path)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body());
    }

    /** A feedback campaign from the quick actions is stored with its rating question and the question's answer options. */
    @Test
    public void feedbackCampaignWithItsQuestion() {
        DashboardActivity dashboard = backend.dashboard("9876500004", "Sharma Electronics");
        backend.kit("Rahul Verma", "9000000001", "Galaxy S9");
        Backend.await(dashboard::isBillPlanActivated);
        Backend.tab(dashboard, 0);
        Activity quick = Backend.next(dashboard);
        // Choosing Feedback here gives the app's own rating question, not the one that
        // CampaignScreens.campaign posts.
        Backend.pick(quick.findViewById(R.id.send_alerts_spinner), "Feedback");
        Activity create = Backend.next(quick);
        Backend.type(create, R.id.input_title, "Your visit");
        Backend.type(create, R.id.input_msg, "Tell us how we did");
        tab(create, 1);
        pickDate(create, R.id.date_iv, 1);
        click(create, R.id.send_now_bttn);
        Backend.await(() -> Backend.shows(create, "Campaign created successfully"));

        JsonObject question = backend.server.store.first("campaigns", c -> true)
                .getAsJsonArray("feedbackQuestionModels").get(0).getAsJsonObject();
        assertEquals("How would you rate our service?", Store.str(question, "question"));
        // The question must have five answer options, and its guid and questionGuid must hold the
        // same value.
        assertEquals(5, question.getAsJsonArray("options").size());
        assertEquals(Store.str(question, "guid"), Store.str(question, "questionGuid"));
    }

    /** The form's own checks: a campaign needs a title, and a typed filter must be added before sending. */
    @Test
    public void formRefusesEmptyTitleAndUnaddedFilter() {
        DashboardActivity dashboard = backend.dashboard("9876500005", "Sharma Electronics");
        Backend.await(dashboard::isBillPlanActivated);
        Backend.tab(dashboard, 1);
        Activity create = Backend.next(dashboard);
        // Sending with an empty title is refused, and the error shows on the title's layout, not
        // on the field.
        click(create, R.id.send_now_bttn);
        TextInputLayout title = create.findViewById(R.id.input_lay_title);
        assertEquals("Please enter a title", String.valueOf(title.getError()));
        Backend.type(create, R.id.input_title, "Diwali sale");
        Backend.type(create, R.id.input_msg, "Visit us this week");
        tab(create, 1);
        pickDate(create, R.id.date_iv, 1);
        click(create, R.id.rb_consumers);
        // A filter value typed without tapping add raises an error on the field, and no campaign
        // is stored after either refused send.
        Backend.type(create, R.id.filter_value_et, "rahul");
        click(create, R.id.send_now_bttn);
        TextView filter = create.findViewById(R.id.filter_value_et);
        assertEquals("Please add a filter", String.valueOf(filter.getError()));
        assertTrue(backend.server.store.list("campaigns", c -> true).isEmpty());
    }
}
