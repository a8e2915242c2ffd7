/*
 * Exercises the issue-kit form from start to finish: picking a product, typing the purchase,
 * building an invoice on the form and saving, then reading what the backend stored. The invoice
 * helper fills one item at 1000 with 18% tax and waits for the invoice copy, so each test can
 * check the computed 180 tax and 1180 total. One test repeats this under a German locale with the
 * tenant's round-off flag set. Another checks that a consumer already known by mobile number fills
 * the invoice's name and address.
 */
package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class IssueKitTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void issueKitWithGeneratedInvoice() {
        DashboardActivity dashboard = backend.dashboard("9811100001", "Kit Corner");
        // The product must exist before fill searches for its model and picks "X100 - Acme".
        Kits.product(backend, "X100", "Acme", 12);
        Activity form = Kits.issueScreen(dashboard);
        Kits.fill(form, "Ravi Kumar", "9822200002", "X100");
        Backend.type(form, R.id.product_serial_no_edittext, "SN-4711");
        Backend.type(form, R.id.purchase_amount_edittext, "1200");
        invoice(form);
        // reopened, the saved line comes back with its tax, and is generated again
        Backend.touch(form.findViewById(R.id.edit_attached_invoice_iv));
        // The reopened invoice is filled in again before it is regenerated.
        Backend.type(form, R.id.business_address_edittext, "12 Market Road, Pune");
        ((Spinner) form.findViewById(R.id.payment_mode_spinner)).setSelection(1);
        Backend.type(form, R.id.customer_address_edittext, "4 Lake View, Pune");
        form.findViewById(R.id.generate_invoice_button).performClick();
        form.findViewById(R.id.generate_invoice_button).performClick();
        // Waits until the save button both exists and is on screen before tapping it.
        Backend.await(() -> form.findViewById(R.id.save_button) != null && form.findViewById(R.id.save_button).isShown());
        form.findViewById(R.id.save_button).performClick();
        Backend.ok(form);
        // Saving ends with a confirmation dialog; after it the app moves on to the screen whose
        // issued count is checked at the end.
        Activity back = Backend.next(form);

        JsonObject kit = backend.server.store.first(Store.DIGITAL_KITS, k -> true);
        assertEquals("SN-4711", Store.str(kit, "productSerialNumber"));
        // the invoice the form computed from the item and its tax
        JsonObject invoice = kit.getAsJsonObject("digitalKitInvoiceModel");
        assertEquals("X100 - Acme", Store.str(invoice.getAsJsonArray("digitalKitInvoiceItems").get(0).getAsJsonObject(), "item"));
        // 18% of the single 1000 item gives tax 180, and 1000 + 180 gives the 1180 total.
        assertEquals(180.0, invoice.get("taxAmount").getAsDouble(), 0);
        assertEquals(1180.0, invoice.get("totalAmount").getAsDouble(), 0);
        assertTrue(Store.str(kit, "digitalKitCode").startsWith("DK"));
        // The consumer is stored as a user keyed by the kit's consumerGuid and holds the mobile
        // typed on the form.
        JsonObject consumer = backend.server.store.get(Store.USERS, Store.str(kit, "consumerGuid"));
        assertEquals("9822200002", Store.str(consumer, "mobile"));
        Backend.await(() -> "1".contentEquals(((TextView) back.findViewById(R.id.issued_dks_count_tv)).getText()));
    }

    /**
     * The de-DE qualifier runs the app with a comma as decimal separator, while the tenant's
     * roundOffFlag asks for rounded totals.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void roundedInvoiceTotalUnderACommaDecimalLocale() {
        backend.outlet("9811100003", "Kit Corner Three", "secret12");
        backend.paid("9811100003", "BASIC_MONTHLY");
        JsonObject roundOff = new JsonObject();
        roundOff.addProperty("roundOffFlag", true);
        backend.server.store.update(Store.TENANTS, backend.tenant("9811100003"), roundOff);
        DashboardActivity dashboard = Backend.signedIn("9811100003");
        Kits.product(backend, "X100", "Acme", 12);
        Activity form = Kits.issueScreen(dashboard);
        Kits.fill(form, "Ravi Kumar", "9822200004", "X100");
        Backend.type(form, R.id.purchase_amount_edittext, "1200");
        invoice(form);
        Backend.await(() -> form.findViewById(R.id.save_button) != null && form.findViewById(R.id.save_button).isShown());
        form.findViewById(R.id.save_button).performClick();
        Backend.ok(form);
        Backend.next(form);

        JsonObject invoice = backend.server.store.first(Store.DIGITAL_KITS, k -> true).getAsJsonObject("digitalKitInvoiceModel");
        // 1000 with 18% tax is already a whole 1180, so rounding under the comma locale must leave
        // it unchanged.
        assertEquals(1180.0, invoice.get("totalAmount").getAsDouble(), 0);
    }

    @Test
    public void existingConsumerAndAddressFillTheInvoice() {
        DashboardActivity dashboard = backend.dashboard("9811100002", "Kit Corner Two");
        Kits.product(backend, "X100", "Acme", 12);
        // An earlier kit registers mobile 9822200003 with first name Meena and a Nagpur address.
        backend.post("/digitalKit", backend.token, "{\"consumerName\":\"Meena Das\",\"consumerMobileNumber\":\"9822200003\","
                + "\"isdCode\":\"91\",\"userModelWithDetails\":{\"firstName\":\"Meena\",\"address\":[{\"lineOne\":\"7 Hill Road\","
                + "\"city\":\"Nagpur\",\"addressType\":1}]}}");
        Activity form = Kits.issueScreen(dashboard);
        // A different name is typed, so the invoice must take the stored consumer's details
        // instead.
        Kits.fill(form, "M Das", "9822200003", "X100");
        Backend.touch(form.findViewById(R.id.generate_invoice_rl));

        Backend.await(() -> form.findViewById(R.id.customer_address_edittext) != null);
        assertEquals("Meena", ((TextView) form.findViewById(R.id.customer_name_edittext)).getText().toString());
        // The stored address line and city are joined with a comma at the start of the invoice
        // address.
        assertTrue(((TextView) form.findViewById(R.id.customer_address_edittext)).getText().toString().startsWith("7 Hill Road, Nagpur"));
    }

    /** The form's invoice: one X100 at 1000 with 18% tax, generated until the form shows its copy. */
    private static void invoice(Activity form) {
        // Opens the invoice section; its fields appear after this, hence the wait for the generate
        // button.
        Backend.touch(form.findViewById(R.id.generate_invoice_rl));
        Backend.await(() -> form.findViewById(R.id.generate_invoice_button) != null);
        Backend.type(form, R.id.business_address_edittext, "12 Market Road, Pune");
        ((Spinner) form.findViewById(R.id.payment_mode_spinner)).setSelection(1);
        Backend.type(form, R.id.customer_address_edittext, "4 Lake View, Pune");
        Backend.type(form, R.id.item_edittext, "X100 - Acme");
        Backend.type(form, R.id.unit_price_edittext, "1000");
        Backend.type(form, R.id.quantity_edittext, "1");
        Backend.type(form, R.id.tax_percentage_edittext, "18");
        // Adds the typed line to the invoice before it is generated.
        form.findViewById(R.id.add_or_update_item_button).performClick();
        form.findViewById(R.id.generate_invoice_button).performClick();
        form.findViewById(R.id.generate_invoice_button).performClick();
        // The invoice is done once the form names its attached copy Invoice.pdf.
        Backend.await(() -> "Invoice.pdf".equals(((TextView) form.findViewById(R.id.invoice_copy_tv)).getText().toString()));
    }
}
