/*
 * Tests the purchase-plans list, opened from the dashboard's More menu at index 4, together with
 * its add, details, edit and delete screens. Products or plans are posted to the backend first, so
 * the model search and the list have something to show. The plan helper fixes the order of adding:
 * the add button, then a model picked from the search's suggestions, then a partner service, then
 * the add-items button, after which the form's fields can be filled. Taps go through
 * Screens.click, which waits for the view to be shown and lets the main looper run a second, so
 * that closing dialogs are gone. Results are checked both on the screens and in the backend's
 * store.
 */
package com.dorbevio.vendor.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasePlansTest {

    @Rule
    public final Backend backend = new Backend();

    /** An accessory with its image is added (a lone "." price first refused), listed, shown, edited and deleted. */
    @Test
    public void accessoryAddedShownEditedDeleted() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9811000001", "Sharma Electronics");
        // The product must exist before the add screen's model search runs, or the plan helper
        // finds no suggestion to tap.
        backend.post("/product", backend.token, "{\"model\":\"X100\",\"manufacturerName\":\"Samsung\",\"productSubCatName\":\"Mobile Phone\"}");
        Activity items = Backend.more(dashboard, 4);

        Activity add = plan(items, "X100", "Accessories");
        Backend.type(add, R.id.input_name, "Phone Cover");
        // A lone dot as the price is refused, and the price-cannot-be-zero error is read from the
        // price field's layout, not from the field itself.
        Backend.type(add, R.id.input_price, ".");
        Screens.click(add, R.id.save_button);
        assertEquals(add.getString(R.string.price_cannot_be_zero), String.valueOf(((TextInputLayout) add.findViewById(R.id.input_lay_price)).getError()));
        Backend.type(add, R.id.input_price, "250");
        Screens.click(add, R.id.accessory_type_et);
        Backend.click(add, "Accessory");
        Screens.click(add, R.id.add_accessory_image_rl);
        Screens.click(add, R.id.camera_ll);
        // The camera is started for a result, and its request bundle carries the path where the
        // app expects the photo; the test writes to that path and returns the file's URI in the
        // same extra.
        ShadowActivity.IntentForResult camera = Backend.await(() -> shadowOf(add).getNextStartedActivityForResult());
        Bundle request = camera.intent.getBundleExtra("SCAN_CROP_BROWSE_ATTACHMENT_DATA_DEPENDENCY");
        File photo = new File(request.getString("CapturedPhotoResultOrFilePathTag"));
        // The file only needs to exist with some bytes; where its stored path ends up is checked
        // below.
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("CapturedPhotoResultOrFilePathTag", Uri.fromFile(photo)));
        // Saving waits for the edit-image layout, which appears once the returned picture has been
        // taken in, so that the plan is saved with it.
        Backend.await(() -> add.findViewById(R.id.edit_accessory_image_rl).isShown());
        Screens.click(add, R.id.save_button);
        Backend.click(add, "Purchase plan created successfully");
        Screens.click(add, R.id.positive_btn);

        List<JsonObject> plans = backend.server.store.list("purchasePlans", p -> true);
        assertEquals(1, plans.size());
        // The stored plan's document path contains /files/, which shows the picture was stored
        // with the plan.
        assertTrue(plans.get(0).getAsJsonObject("documentModel").get("documentPath").getAsString().contains("/files/"));
        Activity list = Backend.back(items);
        Backend.click(list, "Phone Cover");
        Activity details = Backend.next(list);
        // The posted price 250 is shown with two decimals.
        Backend.await(() -> Backend.shows(details, "250.00") && details.findViewById(R.id.purchase_item_image_iv).isShown());

        Screens.click(details, R.id.edit_layout);
        Activity edit = Backend.next(details);
        Backend.await(() -> Backend.shows(edit, "Phone Cover"));
        Backend.type(edit, R.id.input_price, "300");
        Screens.click(edit, R.id.save_button);
        Screens.click(edit, R.id.positive_btn);
        // Once the edit screen closes, the screen returned for the details shows the new price as
        // 300.00.
        Backend.await(() -> Backend.shows(Backend.back(details), "300.00"));

        // Deleting needs the confirmation's OK; the details screen then finishes and the store
        // holds no plans.
        Screens.click(details, R.id.delete_layout);
        Screens.click(details, R.id.positive_btn);
        Backend.await(() -> details.isFinishing());
        assertTrue(backend.server.store.list("purchasePlans", p -> true).isEmpty());
    }

    /** An extended warranty with a yearly and a monthly quotation lists, and shows its prices. */
    @Test
    public void extendedWarrantyListsWithItsPrices() {
        DashboardActivity dashboard = backend.dashboard("9811000002", "Gupta Mobiles");
        backend.post("/product", backend.token, "{\"model\":\"X100\",\"manufacturerName\":\"Samsung\"}");
        Activity items = Backend.more(dashboard, 4);

        Activity add = plan(items, "X100", "Extended Warranty");
        Backend.type(add, R.id.input_name, "Gold Care");
        // Each quotation is a slab from 1000 to 50000: here 1 year at 999, then 6 months at 599,
        // shown in the details as 1 Year and 6 Months with prices of two decimals.
        quotation(add, R.id.input_year, "1", "999");
        quotation(add, R.id.input_month, "6", "599");
        Screens.click(add, R.id.save_button);
        Screens.click(add, R.id.positive_btn);

        Activity list = Backend.back(items);
        Backend.click(list, "Gold Care");
        Activity details = Backend.next(list);
        Backend.await(() -> Backend.shows(details, "1 Year") && Backend.shows(details, "999.00")
                && Backend.shows(details, "6 Months") && Backend.shows(details, "599.00"));
    }

    /** The model search offers the outlet's matching models; with none, it offers to add the product. */
    @Test
    public void combinationFindsModelsOrOffersToAddOne() {
        DashboardActivity dashboard = backend.dashboard("9811000003", "Verma Stores");
        // Two products of different makes, so that typing Y2 must offer the LG model and not the
        // Samsung one.
        backend.post("/product", backend.token, "{\"model\":\"X100\",\"manufacturerName\":\"Samsung\",\"productSubCatName\":\"Mobile Phone\"}");
        backend.post("/product", backend.token, "{\"model\":\"Y200\",\"manufacturerName\":\"LG\",\"productSubCatName\":\"Television\"}");
        Activity items = Backend.more(dashboard, 4);
        Screens.click(items, R.id.add_item_fab);
        Activity add = Backend.next(items);

        // A model with no match makes the search offer to add one; confirming starts the
        // add-product screen with the typed text as selectedModel.
        Backend.type(add, R.id.select_model_edittext, "Z9");
        // Touching the field after typing is what brings up the suggestions in these tests.
        Backend.touch(add.findViewById(R.id.select_model_edittext));
        Backend.click(add, "Add your model");
        Screens.click(add, R.id.positive_btn);
        Intent addProduct = Backend.await(() -> shadowOf(add).getNextStartedActivity());
        assertEquals("Z9", addProduct.getStringExtra("selectedModel"));

        Backend.type(add, R.id.select_model_edittext, "Y2");
        Backend.touch(add.findViewById(R.id.select_model_edittext));
        Backend.await(() -> Backend.shows(add, "Y200 - LG"));
        assertFalse(Backend.shows(add, "X100 - Samsung"));
        Backend.click(add, "Y200 - LG");
        Screens.click(add, R.id.select_serv_offered_et);
        Backend.click(add, "Accessories");
        Screens.click(add, R.id.add_items_bttn);
        // After add items, the form shows the product's sub-category and the model joined to its
        // maker by a hyphen without spaces, unlike the suggestion's " - ".
        Backend.await(() -> Backend.shows(add, "Television") && Backend.shows(add, "Y200-LG"));
    }

    /** The plans list searched by model, and filtered by a partner service. */
    @Test
    public void searchAndServiceFilterNarrowTheList() {
        DashboardActivity dashboard = backend.dashboard("9811000006", "Verma Stores");
        // The plans are posted straight to the backend, so the list shows them without going
        // through the add screen.
        backend.post("/purchase/", backend.token, "{\"name\":\"Phone Cover\",\"model\":\"X100\",\"purchaseType\":\"Accessory\","
                + "\"purchaseTypeAlias\":\"Accessories\",\"price\":250}");
        backend.post("/purchase/", backend.token, "{\"name\":\"Gold Care\",\"model\":\"Y200\",\"purchaseType\":\"Extended Warranty\","
                + "\"purchaseTypeAlias\":\"Extended Warranty\"}");
        BaseFragmentActivity items = (BaseFragmentActivity) Backend.more(dashboard, 4);
        Backend.await(() -> Backend.shows(items, "Phone Cover") && Backend.shows(items, "Gold Care"));

        Backend.search(items, "Y200");
        Backend.await(() -> Backend.shows(items, "Gold Care") && !Backend.shows(items, "Phone Cover"));

        // The search is cleared first, so that the service filter starts from the full list.
        Screens.click(items, R.id.clear_filter_button);
        Backend.await(() -> Backend.shows(items, "Phone Cover"));
        shadowOf(items).clickMenuItem(R.id.ab_filter);
        // The filter's spinner sits in a dialog, so it is looked up from the window's decor view
        // rather than the activity's content.
        Backend.pick(items.getWindow().getDecorView().findViewById(R.id.service_type_spinner), "Accessories");
        Screens.click(items, R.id.submit_filter_tv);
        Backend.await(() -> Backend.shows(items, "Phone Cover") && !Backend.shows(items, "Gold Care"));
    }

    /** An extended warranty quotation for the slab 1000 to 50000, of the given years or months. */
    private static void quotation(Activity add, int duration, String value, String price) {
        // The add-slab button opens the slab form, and done closes it with the quotation added.
        Screens.click(add, R.id.add_slab_button);
        Backend.type(add, R.id.input_price_min, "1000");
        Backend.type(add, R.id.input_price_max, "50000");
        Backend.type(add, duration, value);
        Backend.type(add, R.id.input_price, price);
        Screens.click(add, R.id.done_button);
    }

    /** From the plans list, the add screen with a product model found by search and a partner service chosen. */
    static Activity plan(Activity items, String model, String service) {
        Screens.click(items, R.id.add_item_fab);
        Activity add = Backend.next(items);
        Backend.type(add, R.id.select_model_edittext, model);
        Backend.touch(add.findViewById(R.id.select_model_edittext));
        // The suggestion reads model, " - ", maker, so this helper only finds products posted with
        // the maker Samsung.
        Backend.click(add, model + " - Samsung");
        Screens.click(add, R.id.select_serv_offered_et);
        Backend.click(add, service);
        Screens.click(add, R.id.add_items_bttn);
        return add;
    }
}
