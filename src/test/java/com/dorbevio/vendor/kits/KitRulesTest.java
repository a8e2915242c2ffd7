/*
 * Checks three rules the app keeps on kits. The issue form refuses to save without a mobile number
 * and then without a model. An edit of a kit deleted on the backend in the meantime shows the
 * backend's error instead of success. An outlet with no paid plan is stopped at the dashboard's
 * issue button.
 */
package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class KitRulesTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void formAsksForTheMobileAndTheModel() {
        Activity form = Kits.issueScreen(backend.dashboard("9811100071", "Rule Mart"));
        Backend.type(form, R.id.customer_name_edittext, "Ravi Kumar");
        // Only a name is filled, so the first check to fail is the missing mobile.
        form.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(form, "Please enter the mobile number"));
        Backend.ok(form);
        // The error dialog must be gone before the next typing reaches the form.
        Kits.closed(form);
        Backend.type(form, R.id.customer_mobile_number_edittext, "9877700081");
        form.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(form, "Please select the model number"));
        // Neither rejected save reached the backend.
        assertNull(backend.server.store.first(Store.DIGITAL_KITS, k -> true));
    }

    @Test
    public void updatingAKitDeletedMeanwhileShowsTheBackendsAnswer() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9811100072", "Rule Mart Two");
        String product = Kits.product(backend, "X100", "Acme", 12);
        // The posted kit's guid, read from the response's message, names the kit in the delete
        // request below.
        String kit = Store.str(backend.post("/digitalKit", backend.token, "{\"consumerName\":\"Meena Das\",\"consumerMobileNumber\":"
                + "\"9877700082\",\"isdCode\":\"91\",\"productGuid\":\"" + product + "\",\"productModelNumber\":\"X100\","
                + "\"manufacturerName\":\"Acme\",\"warrantyPeriod\":12}").getAsJsonObject("message"), "guid");
        Activity details = Kits.details(Kits.reports(dashboard), "Meena Das", "X100");
        details.findViewById(R.id.edit_layout).performClick();
        Activity form = Backend.next(details);
        Backend.await(() -> "X100 - Acme".contentEquals(((TextView) form.findViewById(R.id.product_name_model_tv)).getText()));

        // the outlet's other phone deletes the kit while this one edits it
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(backend.url + "/digitalKit/" + kit)).DELETE()
                .header("nhanceat", "Bearer " + backend.token).build(), HttpResponse.BodyHandlers.ofString());
        form.findViewById(R.id.save_button).performClick();
        // The edit form still holds the kit, so saving sends the update and must show the error
        // the backend returns for the missing kit.
        Backend.await(() -> Backend.shows(form, "No such digital kit."));
        assertFalse(Backend.shows(form, "Digital kit updated successfully"));
    }

    @Test
    public void anUnpaidOutletCannotIssueKits() {
        // The outlet is registered but never given a paid plan.
        backend.outlet("9811100073", "Unpaid Goods", "secret12");
        Activity dashboard = Backend.signedIn("9811100073");
        // The issue button is the floating action button inside the bottom navigation, found by
        // its type.
        Kits.find((ViewGroup) dashboard.findViewById(R.id.bottom_navigation_container), FloatingActionButton.class).performClick();
        Backend.await(() -> Backend.shows(dashboard, "Your subscription has expired. Please renew it."));
        // The expired-subscription message takes the place of the issue screen, and no activity
        // was started.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }
}
