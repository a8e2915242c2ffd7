/*
 * Tests the screens that map a product category to sub-categories and manufacturers: the list at
 * entry 2 of the More menu, the create screen and the details screen. fill opens the create screen
 * from the list and uses the multi-select pickers, each confirmed with its submit button. The
 * tests check four things. A saved mapping is stored once per sub-category and shown in the list
 * and in details, and mapped sub-categories are no longer offered. A sub-category mapped on the
 * server after it was picked is refused on save. Saving with nothing picked stores nothing.
 */
package com.dorbevio.vendor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.MasterDataMappingDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterDataMappingTest {

    @Rule
    public final Backend backend = new Backend();

    /** Picks category, sub-categories and manufacturer on the create screen. */
    private static Activity fill(Activity list, String category, String[] subCategories, String manufacturer) {
        // The caller has already clicked to start a new mapping, and the create screen is the
        // activity that click started.
        Activity create = Backend.next(list);
        Ui.settle();
        create.findViewById(R.id.product_category_et).performClick();
        Backend.click(create, category);
        // Sub-categories depend on the chosen category, so the screen settles before their picker
        // opens.
        Ui.settle();
        create.findViewById(R.id.product_sub_category_et).performClick();
        // The sub-category picker takes several ticks and applies them only when submit_filter_tv
        // is touched.
        for (String subCategory : subCategories) {
            Backend.click(create, subCategory);
        }
        Backend.touch(create.findViewById(R.id.submit_filter_tv));
        Ui.settle();
        create.findViewById(R.id.manufacturers_et).performClick();
        Backend.click(create, manufacturer);
        Backend.touch(create.findViewById(R.id.submit_filter_tv));
        return create;
    }

    @Test
    public void createdMappingIsListedAndItsSubCategoriesAreNoLongerOffered() {
        DashboardActivity dashboard = backend.dashboard("9100000001", "Mapping Outlet");
        Activity list = Backend.more(dashboard, 2);
        Ui.settle();
        // An outlet with no mappings shows the empty-state layout, and clicking it starts a new
        // mapping.
        list.findViewById(R.id.no_info_layout).performClick();
        Activity create = fill(list, "Electronics", new String[] {"Mobile Phone", "Television"}, "Samsung");
        // Laptop ticked, then cancelled: the field keeps the two, and only they are saved.
        create.findViewById(R.id.product_sub_category_et).performClick();
        Backend.click(create, "Laptop");
        Backend.touch(create.findViewById(R.id.cancel_filter_tv));
        assertEquals("Mobile Phone, Television", Backend.text(create, R.id.product_sub_category_et));
        create.findViewById(R.id.manufacturers_et).performClick();
        Backend.click(create, "Samsung");
        Backend.touch(create.findViewById(R.id.submit_filter_tv));
        create.findViewById(R.id.save_button).performClick();
        // Confirming the dialog finishes the create screen.
        Backend.click(create, "OK");
        assertTrue(create.isFinishing());
        // Two sub-categories with one manufacturer give two stored mapping records, one for each
        // sub-category.
        assertEquals(2, backend.server.store.list("pcPscMappings", m -> true).size());

        Backend.back(list);
        Ui.settle();
        // Back on the list, a mapping row is found by its sub-category name.
        Backend.click(list, "Television");
        Activity details = Backend.next(list);
        assertEquals("Electronics", ((TextView) details.findViewById(R.id.category_tv)).getText().toString());
        assertEquals("Samsung", ((TextView) details.findViewById(R.id.manufacturer_tv)).getText().toString());
        assertEquals(MasterDataMappingDetailsActivity.class, details.getClass());

        // Once the list has entries, a new mapping is started from the floating button instead of
        // the empty-state layout.
        list.findViewById(R.id.create_mdm_fab).performClick();
        Activity again = Backend.next(list);
        Ui.settle();
        again.findViewById(R.id.product_category_et).performClick();
        Backend.click(again, "Electronics");
        Ui.settle();
        again.findViewById(R.id.product_sub_category_et).performClick();
        // The unmapped sub-category is still offered, while the one already mapped is left out.
        Backend.await(() -> Backend.shows(again, "Laptop"));
        assertFalse(Backend.shows(again, "Mobile Phone"));
    }

    @Test
    public void subCategoryMappedMeanwhileIsRefused() {
        DashboardActivity dashboard = backend.dashboard("9100000002", "Second Outlet");
        Activity list = Backend.more(dashboard, 2);
        Ui.settle();
        list.findViewById(R.id.no_info_layout).performClick();
        Activity create = fill(list, "Home Appliances", new String[] {"Refrigerator"}, "Whirlpool");
        // The same sub-category is mapped through the server while the create screen is still
        // open, so the screen's choices are out of date when it saves.
        backend.post("/product/configureProductMasterData", backend.token, "{\"productCategory\":\"Home Appliances\","
                + "\"productSubCategories\":[\"Refrigerator\"],\"manufacturers\":[\"LG\"]}");
        create.findViewById(R.id.save_button).performClick();
        // The save is refused with a message naming the sub-category.
        Backend.await(() -> Backend.shows(create, "Refrigerator is already mapped."));
        // The screen stays open so another choice can be made.
        assertFalse(create.isFinishing());
    }

    @Test
    public void saveNeedsEveryField() {
        DashboardActivity dashboard = backend.dashboard("9100000003", "Third Outlet");
        Activity list = Backend.more(dashboard, 2);
        Ui.settle();
        list.findViewById(R.id.no_info_layout).performClick();
        Activity create = Backend.next(list);
        Ui.settle();
        create.findViewById(R.id.save_button).performClick();
        // The category is checked first on save, and its field carries the error.
        assertEquals("Please select the product category", String.valueOf(((TextView) create.findViewById(R.id.product_category_et)).getError()));
        // With no category picked, the sub-category field shows the same category message instead
        // of its choices.
        create.findViewById(R.id.product_sub_category_et).performClick();
        Backend.await(() -> Backend.shows(create, "Please select the product category"));
        // The refused save stores no mapping.
        assertTrue(backend.server.store.list("pcPscMappings", m -> true).isEmpty());
    }
}
