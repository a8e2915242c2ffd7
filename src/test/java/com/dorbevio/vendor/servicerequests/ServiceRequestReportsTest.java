/*
 * Robolectric test of the service-request reports list and its filter dialog. Two requests are
 * raised for one product, and Bhavna's is given srStatus 4 through a direct reply call. Each
 * filter() pass fills the dialog, expects one request shown and the other hidden, then clears the
 * filter and expects both again, so every pass starts from the full list.
 */
package com.dorbevio.vendor.servicerequests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestReportsTest {

    @Rule
    public final Backend backend = new Backend();

    /** The filter dialog, filled and submitted; the list then shows only the one message. */
    private static void filter(Activity list, String srn, String consumer, int status, int type, String shown, String hidden) {
        // The dialog opens from the action bar menu, and the code waits until its submit view
        // exists before filling any fields.
        shadowOf(list).clickMenuItem(R.id.ab_filter);
        Backend.await(() -> list.findViewById(R.id.submit_filter_tv) != null);
        Backend.type(list, R.id.service_request_id_edittext, srn);
        Backend.type(list, R.id.consumer_name_edittext, consumer);
        ((Spinner) list.findViewById(R.id.sr_status_spinner)).setSelection(status);
        ((Spinner) list.findViewById(R.id.sr_type_spinner)).setSelection(type);
        Backend.touch(list.findViewById(R.id.submit_filter_tv));
        Backend.await(() -> Backend.shows(list, shown) && !Backend.shows(list, hidden));
        // Clearing must bring both requests back, which the next filter() call relies on.
        list.findViewById(R.id.clear_filter_button).performClick();
        Backend.await(() -> Backend.shows(list, shown) && Backend.shows(list, hidden));
    }

    /** The outlet's products, as the product-management screen (More menu) stores them on the phone. */
    private static void openProducts(DashboardActivity dashboard) {
        Activity products = Backend.more(dashboard, 3);
        // The product list is awaited before closing, so the screen has loaded the outlet's
        // product first.
        Backend.await(() -> Backend.shows(products, "QLED55"));
        Backend.close(products);
    }

    @Test
    public void requestsListedAndFilteredByStatusNumberConsumerAndServiceType() {
        DashboardActivity dashboard = backend.dashboard("9876543240", "Mehta Appliances");
        String product = Screens.product(backend);
        JsonObject anita = Screens.request(backend, Screens.kit(backend, product, "Anita", "9822200001"), "Repair", "Screen stays dark");
        JsonObject bhavna = Screens.request(backend, Screens.kit(backend, product, "Bhavna", "9822200002"), "Installation", "Mount on the wall");
        backend.post("/serviceRequest/reply", backend.token, "{\"guid\":\"" + bhavna.get("guid").getAsString() + "\",\"srStatus\":4,\"message\":\"\"}");
        openProducts(dashboard);
        Activity list = Screens.requests(dashboard);
        Backend.await(() -> Backend.shows(list, "Screen stays dark") && Backend.shows(list, "Mount on the wall"));

        // Status spinner position 3 shows only Bhavna's request, the one whose srStatus was set to
        // 4 above.
        filter(list, "", "", 3, 0, "Mount on the wall", "Screen stays dark");
        // Filtering by Anita's service request number leaves only her request.
        filter(list, anita.get("srn").getAsString(), "", 0, 0, "Screen stays dark", "Mount on the wall");
        // The lower-case part "bhav" still matches the consumer Bhavna.
        filter(list, "", "bhav", 0, 0, "Mount on the wall", "Screen stays dark");
        // Type spinner position 1 leaves only the Repair request, which is Anita's.
        filter(list, "", "", 0, 1, "Screen stays dark", "Mount on the wall");
    }
}
