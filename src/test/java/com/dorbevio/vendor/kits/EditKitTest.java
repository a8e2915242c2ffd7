/*
 * Drives an edit of an existing kit through the app and checks both the stored kit and the details
 * screen. A kit is posted straight to the backend, opened from the dashboard's reports list, and
 * its warranty changed from 12 to 24 months on the edit form and saved. The stored warranty, the
 * expiry derived from it and the period on a details screen opened afresh must all follow.
 */
package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertEquals;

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

import java.time.Instant;
import java.time.ZoneOffset;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EditKitTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void editedWarrantyIsStoredAndShown() {
        DashboardActivity dashboard = backend.dashboard("9811100041", "Edit Electronics");
        String product = Kits.product(backend, "X100", "Acme", 12);
        // A fixed purchase time, so the expected expiry below does not depend on when the test
        // runs.
        long bought = 1780000000000L;
        backend.post("/digitalKit", backend.token, "{\"consumerName\":\"Meena Das\",\"consumerMobileNumber\":\"9855500051\",\"isdCode\":\"91\","
                + "\"productGuid\":\"" + product + "\",\"productModelNumber\":\"X100\",\"manufacturerName\":\"Acme\",\"warrantyPeriod\":12,"
                + "\"purchaseDate\":" + bought + ",\"amount\":1500}");
        Activity list = Kits.reports(dashboard);
        Activity details = Kits.details(list, "Meena Das", "X100");
        details.findViewById(R.id.edit_layout).performClick();
        Activity form = Backend.next(details);
        Backend.await(() -> "X100 - Acme".contentEquals(((TextView) form.findViewById(R.id.product_name_model_tv)).getText()));
        // The form opens showing the kit's saved 12-month warranty before it is changed.
        assertEquals("12", ((TextView) form.findViewById(R.id.warranty_till_date_et)).getText().toString());
        Backend.type(form, R.id.warranty_till_date_et, "24");
        form.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(form, "Digital kit updated successfully"));
        Backend.ok(form);
        Activity home = Backend.next(form);

        JsonObject kit = backend.server.store.first(Store.DIGITAL_KITS, k -> true);
        assertEquals(24, kit.get("warrantyPeriod").getAsInt());
        // Expiry must be the purchase date plus 24 calendar months in UTC, so real month lengths
        // count rather than a fixed number of days.
        assertEquals(Instant.ofEpochMilli(kit.get("purchaseDate").getAsLong()).atZone(ZoneOffset.UTC).plusMonths(24).toInstant().toEpochMilli(),
                kit.get("warrantyExpiryDate").getAsLong());
        // The first reports list is closed so that the details are read from a list reopened after
        // the save.
        Backend.close(list);
        assertEquals("24", ((TextView) Kits.details(Kits.reports(home), "Meena Das", "X100").findViewById(R.id.warranty_period_tv))
                .getText().toString());
    }
}
