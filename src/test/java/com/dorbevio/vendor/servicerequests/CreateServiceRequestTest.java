package com.dorbevio.vendor.servicerequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.CreateServiceRequestActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CreateServiceRequestTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void requestRaisedForAConsumersKitWithEngineerAndAttachment() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9876543230", "Kapoor Electronics");
        Screens.kit(backend, "Anita", "9822200001");
        Screens.engineer(backend, "Sunil", "9811100009");
        ActivityController<? extends Activity> requests = Screens.requests(dashboard);
        requests.get().findViewById(R.id.create_service_request_fab).performClick();
        Activity create = Screens.next(requests.get(), CreateServiceRequestActivity.class).get();

        Screens.type(create, R.id.input_mobile_no, "9822200001");
        create.findViewById(R.id.fetch_details_button).performClick();
        Backend.await(() -> Backend.shows(create, "anita@example.com"));
        Screens.open(create, R.id.select_product_et, "Samsung QLED55");
        Screens.tap(create, "Samsung QLED55");
        Screens.open(create, R.id.select_service_type_et, "Installation");
        Screens.tap(create, "Repair");
        Backend.await(() -> Backend.shows(create, "12 MG Road, Pune"));
        assertEquals("750.00", ((TextView) create.findViewById(R.id.input_amt)).getText().toString());
        Screens.open(create, R.id.assign_serv_eng_et, "Sunil");
        Screens.tap(create, "Sunil");
        Screens.type(create, R.id.input_message, "The screen stays dark");
        create.findViewById(R.id.capture_photo_iv).performClick();
        Screens.picture(create, "Attachment1.jpg");
        create.findViewById(R.id.fetch_details_button).performClick();
        Screens.ok(create);

        JsonObject stored = backend.server.store.list(Store.SERVICE_REQUESTS, r -> true).get(0);
        assertTrue(Store.str(stored, "srn").startsWith("SR"));
        assertEquals("Sunil", Store.str(stored, "serviceEngineerName"));
        assertEquals(Integer.valueOf(Store.SR_UNDER_PROGRESS), Store.integer(stored, "srStatus"));
        assertTrue(stored.toString().contains("/files/"));
        Activity list = Screens.back(requests);
        Backend.await(() -> Backend.shows(list, "The screen stays dark"));
        DashboardActivity again = Backend.launch(DashboardActivity.class, null);
        Backend.await(() -> "1".contentEquals(((TextView) again.findViewById(R.id.service_requests_count_tv)).getText()));
    }
}
