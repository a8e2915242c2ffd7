/*
 * Tests the purchase-log reports opened from the dashboard's More menu at index 5. Logs are posted
 * to the backend's admin endpoint as a customer's app would post them. The reports list the
 * outlet's accessory orders, and the details screen sends a status with a reply. The first test
 * checks that a log posted with isAccessories 0 is left out, and that a saved reply shows when the
 * order is reopened. The second test checks the reply's field check, and checks that the backend's
 * error text shows once the log has been removed from the store.
 */
package com.dorbevio.vendor.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

@RunWith(RobolectricTestRunner.class)
public class PurchaseLogsTest {

    @Rule
    public final Backend backend = new Backend();

    /** The outlet's accessory orders listed; one answered with a status and a message, which its history then shows. */
    @Test
    public void orderAnsweredWithStatusAndMessage() {
        DashboardActivity dashboard = backend.dashboard("9811000005", "Sharma Electronics");
        log("9811000005", "Phone Cover", 1);
        log("9811000005", "Gold Care", 0);
        Activity reports = Backend.more(dashboard, 5);
        Backend.click(reports, "Phone Cover");
        // The log posted with the flag 0 is not listed, though it belongs to the same outlet.
        assertFalse(Backend.shows(reports, "Gold Care"));

        Activity details = Backend.next(reports);
        // The details come from the posted log: the consumer's name, and the amount 250 shown with
        // two decimals as 250.00.
        Backend.await(() -> Backend.shows(details, "Ravi Kumar") && Backend.shows(details, "250.00")
                && Backend.shows(details, "Unknown"));
        Backend.pick(details.findViewById(R.id.status_sp), "Dispatched");
        Backend.type(details, R.id.reply_et, "Sent by courier");
        Screens.click(details, R.id.submit_bttn);
        // The success text must be on screen before the dialog's OK is tapped.
        Backend.click(details, "Status changed successfully");
        Screens.click(details, R.id.positive_btn);

        // The reply is checked on a details screen opened again from the list, not on the screen
        // that sent it.
        Activity list = Backend.back(reports);
        Backend.click(list, "Phone Cover");
        Activity again = Backend.next(list);
        Backend.await(() -> Backend.shows(again, "Sent by courier") && Backend.shows(again, "Dispatched"));
    }

    /** A reply needs a message and a status; to an order the backend no longer has, the stand-in's refusal shows. */
    @Test
    public void replyChecksItsFieldsAndShowsTheRefusal() {
        DashboardActivity dashboard = backend.dashboard("9811000007", "Gupta Mobiles");
        log("9811000007", "Phone Cover", 1);
        Activity reports = Backend.more(dashboard, 5);
        Backend.click(reports, "Phone Cover");
        Activity details = Backend.next(reports);
        Backend.await(() -> Backend.shows(details, "Unknown"));

        // Submitting with an empty message sets this error on the reply field, and the expected
        // text keeps its trailing space.
        Screens.click(details, R.id.submit_bttn);
        assertEquals("please give some message ", String.valueOf(((TextView) details.findViewById(R.id.reply_et)).getError()));
        Backend.type(details, R.id.reply_et, "Sent by courier");
        // After a submit with a message, the stored log holds exactly one tracking entry.
        Screens.click(details, R.id.submit_bttn);
        JsonObject log = backend.server.store.list("purchaseLogs", l -> true).get(0);
        assertEquals(1, log.getAsJsonArray("purchaseTrackingModels").size());

        // With the log removed from the backend's store, the next submit gets the backend's
        // refusal, whose text must show on the screen.
        backend.server.store.remove("purchaseLogs", log.get("guid").getAsString());
        Backend.pick(details.findViewById(R.id.status_sp), "Delivered");
        Screens.click(details, R.id.submit_bttn);
        Backend.await(() -> Backend.shows(details, "No such purchase log."));
    }

    /** A customer's order for the outlet, as the customers' app logs it (an accessory's, or a plan's). */
    private void log(String outletMobile, String planName, int accessory) {
        // The JSON is built by joining strings, so the mobile and plan name must hold no quotes;
        // isAccessories is 1 or 0, and the first test shows that only 1 is listed.
        backend.post("/admin/purchaseLog", null, "{\"outletMobile\":\"" + outletMobile + "\",\"planName\":\"" + planName
                + "\",\"purchaseType\":\"Accessory\",\"isAccessories\":" + accessory + ",\"amount\":250,"
                + "\"consumerName\":\"Ravi Kumar\",\"consumerMobile\":\"9000000001\",\"paymentStatus\":\"PAID\"}");
    }
}
