/*
 * Drives the add-product screen end to end and checks what the test server stores. Each test
 * starts from the dashboard of a new outlet whose master data maps one category to one
 * sub-category and two manufacturers. fill opens the screen from the More menu and picks those
 * values, after which the tests add service charges, an image or scheduled events and then save.
 * Results are read back from the server's product store, and the tests also check that a duplicate
 * model and a missing category are refused with nothing stored.
 */
package com.dorbevio.vendor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AddProductTest {

    @Rule
    public final Backend backend = new Backend();

    private DashboardActivity dashboard;

    @Before
    public void outletWithMapping() {
        // The post below sends backend.token, so the dashboard has to be set up first.
        dashboard = backend.dashboard("9100000011", "Product Outlet");
        // This mapping holds the category, sub-category and manufacturer names that fill then
        // clicks in the pickers.
        backend.post("/product/configureProductMasterData", backend.token, "{\"productCategory\":\"Electronics\","
                + "\"productSubCategories\":[\"Mobile Phone\"],\"manufacturers\":[\"Samsung\",\"LG\"]}");
    }

    /** The add-product screen from the More menu, with category, sub-category, manufacturer, model and warranty filled. */
    private Activity fill(String model) {
        // Entry 0 of the More menu is the add-product screen, and settle waits for its progress
        // dialog before any field is touched.
        Activity add = Backend.more(dashboard, 0);
        Ui.settle();
        // Each picker opens when its field is clicked and closes when an entry is clicked; the
        // order runs category, then sub-category, then manufacturer, following the mapping
        // downward.
        add.findViewById(R.id.select_category_edittext).performClick();
        Backend.click(add, "Electronics");
        add.findViewById(R.id.select_sub_category_edittext).performClick();
        Backend.click(add, "Mobile Phone");
        add.findViewById(R.id.select_brand_edittext).performClick();
        Backend.click(add, "LG");
        ((TextView) add.findViewById(R.id.model_number_edittext)).setText(model);
        ((TextView) add.findViewById(R.id.warranty_till_date_et)).setText("12");
        return add;
    }

    /** Adds a Repair charge of the amount on the add-product screen. */
    private static void repairCharge(Activity add, String amount) {
        // The charge dialog's spinner and amount field are found by their type and by the Amount
        // hint; spinner entry 2 is the one that produces the Repair row the wait below looks for.
        add.findViewById(R.id.add_service_charge_layout).performClick();
        ((Spinner) Backend.view(add, v -> v instanceof Spinner)).setSelection(2);
        ((TextView) Backend.view(add, v -> v instanceof EditText && "Amount".equals(String.valueOf(((EditText) v).getHint())))).setText(amount);
        Backend.click(add, "Add");
        // The test waits until the Repair row is shown, so the charge is in the list before
        // saving.
        Backend.await(() -> Backend.shows(add, "Repair"));
    }

    @Test
    public void addProductWithServiceChargeAndImage() throws Exception {
        Activity add = fill("Wing 5G");
        repairCharge(add, "350");

        // A solid grey picture is written into the cache directory to be attached as the product
        // image.
        File image = Backend.picture(new File(add.getCacheDir(), "product.jpg"), Color.GRAY);
        add.findViewById(R.id.attach_product_image_rl).performClick();
        add.findViewById(R.id.gallery_ll).performClick();
        // The gallery step gets back an Intent carrying the file's Uri under the
        // CapturedPhotoResultOrFilePathTag extra.
        Backend.answer(add, new Intent().putExtra("CapturedPhotoResultOrFilePathTag", Uri.fromFile(image)));
        Ui.settle();

        add.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(add, "Product added successfully"));
        // The product is found by its model, and the manufacturer and sub-category are stored by
        // name.
        JsonObject product = backend.server.store.first(Store.PRODUCTS, p -> "Wing 5G".equals(Store.str(p, "model")));
        assertEquals("LG", Store.str(product, "manufacturerName"));
        assertEquals("Mobile Phone", Store.str(product, "productSubCatName"));
        JsonObject charge = product.getAsJsonArray("serviceConfigs").get(0).getAsJsonObject();
        // Spinner entry 2 maps to the st-repair service type, and the 350 typed as text is stored
        // as a number.
        assertEquals("st-repair", Store.str(charge, "serviceTypeGuid"));
        assertEquals(350, charge.get("amount").getAsInt());
        // The attached picture becomes the product's first document, stored with a path under
        // /files/.
        assertTrue(Store.str(product.getAsJsonArray("documents").get(0).getAsJsonObject(), "documentPath").contains("/files/"));

        // Dismissing the success dialog leads back to the dashboard, which replaces the field so
        // the next fill starts from it.
        Backend.ok(add);
        dashboard = (DashboardActivity) Backend.next(add);
        Activity second = fill("Velvet");
        // A second product must start with an empty charge list: a single charge of 200 shows the
        // earlier 350 charge was not carried over.
        repairCharge(second, "200");
        second.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(second, "Product added successfully"));
        JsonArray charges = backend.server.store.first(Store.PRODUCTS, p -> "Velvet".equals(Store.str(p, "model"))).getAsJsonArray("serviceConfigs");
        assertEquals(1, charges.size());
        assertEquals(200, charges.get(0).getAsJsonObject().get("amount").getAsInt());
    }

    @Test
    public void anEditedEventKeepsItsOrder() {
        Activity add = fill("Wing 5G");
        ((TextView) add.findViewById(R.id.event_title_et)).setText("Service reminder");
        ((TextView) add.findViewById(R.id.event_runs_at_et)).setText("10:00");
        // Three events are added in order, each with a duration of 30.
        for (String message : new String[] {"First", "Second", "Third"}) {
            ((TextView) add.findViewById(R.id.duration_et)).setText("30");
            ((TextView) add.findViewById(R.id.msg_et)).setText(message);
            add.findViewById(R.id.add_event_iv).performClick();
        }
        RecyclerView events = (RecyclerView) add.findViewById(R.id.events_rv);
        // The list fills after layout, so the first row's holder can be null until it is drawn.
        Backend.await(() -> events.findViewHolderForAdapterPosition(0) != null);
        // Editing row 0 loads it back into the form, and the add icon then saves it in place.
        events.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_iv).performClick();
        ((TextView) add.findViewById(R.id.msg_et)).setText("First, changed");
        add.findViewById(R.id.add_event_iv).performClick();

        add.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(add, "Product added successfully"));
        JsonObject first = backend.server.store.first(Store.PRODUCTS, p -> "Wing 5G".equals(Store.str(p, "model")))
                .getAsJsonArray("scheduleConfigs").get(0).getAsJsonObject();
        // The edited event stays first with scheduleOrder 1, so order numbers start at 1 and the
        // edit does not move it to the end.
        assertEquals("First, changed", Store.str(first, "message"));
        assertEquals(1, first.get("scheduleOrder").getAsInt());
    }

    @Test
    public void secondProductOfTheSameModelIsRefused() {
        // A product with this model already exists before the screen is opened.
        backend.post("/product", backend.token, "{\"model\":\"Wing 5G\",\"manufacturerName\":\"LG\",\"warrantyPeriod\":6}");
        // The lowercase model is still refused as the same product, so the duplicate check ignores
        // case; the message repeats the text as typed.
        Activity add = fill("wing 5g");
        add.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(add, "The product wing 5g of LG already exists."));
        // Only the product posted first is stored.
        assertEquals(1, backend.server.store.list(Store.PRODUCTS, p -> true).size());
    }

    @Test
    public void saveNeedsACategory() {
        // The screen is opened without fill, so no category is picked and the model alone is not
        // enough to save.
        Activity add = Backend.more(dashboard, 0);
        Ui.settle();
        ((TextView) add.findViewById(R.id.model_number_edittext)).setText("Wing 5G");
        add.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(add, "Please select the product category"));
        assertTrue(backend.server.store.list(Store.PRODUCTS, p -> true).isEmpty());
    }
}
