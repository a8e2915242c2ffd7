/*
 * Tests the new-service-request form, reached from the dashboard's service-requests card. The form
 * helper puts on the backend a product with a repair service (750) and an installation service
 * (0), a consumer's kit for it and an engineer, then opens the form from the reports screen.
 * repairForm goes on to fetch the consumer by mobile, pick the product and the repair service, and
 * type the message. created taps the fetch-details button again and OK on the alert, then reads
 * the first stored request. The requests field keeps the reports screen, so a test can go back to
 * its list.
 */
package com.dorbevio.vendor.servicerequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CreateServiceRequestTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Set by form and read after creating, to go back to the reports list.
     */
    private Activity requests;

    /** The new-request form, from the service-request reports' button, of an outlet with Anita's kit. */
    private Activity form(String outlet) {
        DashboardActivity dashboard = backend.dashboard(outlet, "Kapoor Electronics");
        Screens.kit(backend, Screens.product(backend), "Anita", "9822200001");
        Screens.engineer(backend, "Sunil", "9811100009");
        requests = Screens.requests(dashboard);
        requests.findViewById(R.id.create_service_request_fab).performClick();
        return Backend.next(requests);
    }

    /** The form for Anita's kit, up to the chosen repair service. */
    private Activity repairForm(String outlet) {
        Activity create = form(outlet);
        Backend.type(create, R.id.input_mobile_no, "9822200001");
        create.findViewById(R.id.fetch_details_button).performClick();
        Backend.await(() -> Backend.shows(create, "anita@example.com"));
        Screens.open(create, R.id.select_product_et, "Samsung QLED55");
        Screens.tap(create, "Samsung QLED55");
        // Installation is shown before any pick, so open taps until it appears; picking Repair
        // then brings up the kit's address.
        Screens.open(create, R.id.select_service_type_et, "Installation");
        Screens.tap(create, "Repair");
        Backend.await(() -> Backend.shows(create, "12 MG Road, Pune"));
        Backend.type(create, R.id.input_message, "The screen stays dark");
        return create;
    }

    private JsonObject created(Activity create) {
        create.findViewById(R.id.fetch_details_button).performClick();
        Screens.ok(create);
        return backend.server.store.list(Store.SERVICE_REQUESTS, r -> true).get(0);
    }

    @Test
    public void requestRaisedForAConsumersKitWithEngineerAndAttachment() throws Exception {
        Activity create = repairForm("9876543230");
        // The amount is the product's configured 750 for repair, shown with two decimals.
        assertEquals("750.00", ((TextView) create.findViewById(R.id.input_amt)).getText().toString());
        Screens.open(create, R.id.assign_serv_eng_et, "Sunil(9811100009)");
        Screens.tap(create, "Sunil(9811100009)");
        create.findViewById(R.id.capture_photo_iv).performClick();
        // The picture is returned as if from the picture screen, and the helper waits until the
        // app's background tasks have run.
        Screens.picture(create, "Attachment1.jpg");
        JsonObject stored = created(create);

        assertTrue(Store.str(stored, "srn").startsWith("SR"));
        assertEquals("Sunil", Store.str(stored, "serviceEngineerName"));
        // With an engineer assigned, the stored request is under progress, and its stored text
        // contains a /files/ path from the attachment.
        assertEquals(Integer.valueOf(Store.SR_UNDER_PROGRESS), Store.integer(stored, "srStatus"));
        assertTrue(stored.toString().contains("/files/"));
        Activity list = Backend.back(requests);
        Backend.await(() -> Backend.shows(list, "The screen stays dark"));
        // A dashboard launched afresh shows a count of 1 service request.
        DashboardActivity again = Backend.launch(DashboardActivity.class, null);
        Backend.await(() -> "1".contentEquals(((TextView) again.findViewById(R.id.service_requests_count_tv)).getText()));
    }

    @Test
    public void addressChangedToANewOne() {
        Activity create = repairForm("9876543231");
        create.findViewById(R.id.edit_address_iv).performClick();
        Activity change = Backend.next(create);
        Backend.await(() -> Backend.shows(change, "12 MG Road"));
        change.findViewById(R.id.add_new_address_card_view).performClick();
        Screens.typeAt(change, "Address", "7 Lake View");
        Screens.typeAt(change, "City", "Nashik");
        Screens.tap(change, "Save");
        Backend.await(() -> Backend.shows(change, "7 Lake View, Nashik"));
        // The note after saving may be skipped while another dialog closes, so OK is tapped only
        // if it is shown.
        Screens.okIfShown(change);
        Screens.tap(change, "7 Lake View, Nashik");
        Screens.ok(change);
        // The change screen's result is handed to the form by hand, with that screen's result code
        // and no data.
        shadowOf(create).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
        Backend.await(() -> Backend.shows(create, "7 Lake View, Nashik"));

        JsonObject address = backend.server.store.first("addresses", a -> "7 Lake View".equals(Store.str(a, "lineOne")));
        // The request's addressId is the guid of the new address that the backend stored.
        assertEquals(Store.str(address, "guid"), Store.str(created(create), "addressId"));
    }

    @Test
    public void consumerMobileMissingOrUnknownIsShownOnTheField() {
        Activity create = form("9876543232");
        TextInputLayout mobile = create.findViewById(R.id.input_lay_mobile_no);
        create.findViewById(R.id.fetch_details_button).performClick();
        // Fetching with no mobile sets the please-enter error on the mobile layout.
        Backend.await(() -> create.getString(R.string.please_enter_mobile_number).contentEquals(String.valueOf(mobile.getError())));
        Backend.type(create, R.id.input_mobile_no, "9822200009");
        create.findViewById(R.id.fetch_details_button).performClick();
        // An unknown mobile sets the consumer-does-not-exist error, and the consumer details stay
        // hidden.
        Backend.await(() -> create.getString(R.string.consumer_does_not_exists).contentEquals(String.valueOf(mobile.getError())));
        assertFalse(create.findViewById(R.id.consumer_details_layout).isShown());
    }
}
