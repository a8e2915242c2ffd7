/*
 * Robolectric tests of the quick-action payment link form, reached from the dashboard's first tab
 * and its payment-links spinner. The tests cover a link that the server stores, an empty amount
 * that the screen refuses before anything is sent, and a mobile number that the server refuses
 * with a message. Each outcome is checked against the paymentLinks collection in the store.
 */
package com.dorbevio.vendor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.custom.typeface.MaterialSpinner;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentLinkTest {

    @Rule
    public final Backend backend = new Backend();

    /** Quick actions (the dashboard's first tab), "Payment links", "Any other payment": the link form. */
    static Activity paymentLinkForm(DashboardActivity dashboard) {
        // Selecting spinner position 1 reveals the link form. The wait ends only once the amount
        // field exists and is shown.
        Backend.tab(dashboard, 0);
        Activity quick = Backend.next(dashboard);
        ((MaterialSpinner) quick.findViewById(R.id.payment_links_spinner)).setSelection(1);
        Backend.await(() -> quick.findViewById(R.id.amount_et) != null && quick.findViewById(R.id.amount_et).isShown());
        return quick;
    }

    JsonObject link() {
        // Returns the first stored payment link, or whatever the store's first gives when there is
        // none, which the refusal tests expect to be null.
        return backend.server.store.first("paymentLinks", l -> true);
    }

    @Test
    public void paymentLinkIsStoredAndItsSuccessShown() {
        Activity form = paymentLinkForm(backend.dashboard("9811100051", "Sen Watches"));
        Backend.type(form, R.id.amount_et, "250");
        Backend.type(form, R.id.payment_for_et, "Watch repair");
        Backend.type(form, R.id.name_et, "Karan Mehta");
        Backend.type(form, R.id.mobile_et, "9000000021");
        Backend.type(form, R.id.email_et, "karan@example.com");
        form.findViewById(R.id.positive_btn).performClick();
        Backend.await(() -> Backend.shows(form, form.getString(R.string.payment_link_created)));
        JsonObject link = link();
        // The typed "250" is stored as the number 250.0. The mobile is stored with "91" in front,
        // so 9000000021 becomes 919000000021.
        assertEquals(250.0, link.get("amount").getAsDouble(), 0);
        assertEquals("919000000021", link.get("mobile").getAsString());
        assertEquals("karan@example.com", link.get("email").getAsString());
        // 3 is the value expected in notifyVia when both a mobile and an email are filled in.
        assertEquals(3, link.get("notifyVia").getAsInt());
        assertEquals("Watch repair", link.get("refDesc").getAsString());
    }

    @Test
    public void emptyAmountIsRefusedByTheScreen() {
        Activity form = paymentLinkForm(backend.dashboard("9811100052", "Sen Watches"));
        Backend.type(form, R.id.payment_for_et, "Watch repair");
        form.findViewById(R.id.positive_btn).performClick();
        // With no amount, the screen sets an error on the field, and the store must still have no
        // link.
        assertEquals(form.getString(R.string.please_enter_amount), ((EditText) form.findViewById(R.id.amount_et)).getError().toString());
        assertNull(link());
    }

    @Test
    public void backendRefusesALinkItCannotSendBySms() {
        Activity form = paymentLinkForm(backend.dashboard("9811100053", "Sen Watches"));
        Backend.type(form, R.id.amount_et, "250");
        Backend.type(form, R.id.payment_for_et, "Watch repair");
        Backend.type(form, R.id.name_et, "Karan Mehta");
        Backend.type(form, R.id.mobile_et, "12345");
        form.findViewById(R.id.positive_btn).performClick();
        // The message shows the 5-digit number with "91" in front, so the prefix is added before
        // the request goes out. The server then refuses the request and stores nothing.
        Backend.await(() -> Backend.shows(form, "The link can't be sent by SMS to 9112345."));
        assertNull(link());
    }
}
