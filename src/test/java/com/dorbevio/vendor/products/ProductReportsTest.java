/*
 * Tests the product report screen at entry 3 of the More menu, using two products set up before
 * each test. The first has a sub-category, a 12-month warranty and one repair charge; the second
 * is in another sub-category with a 24-month warranty. The tests search and filter the list, check
 * that the category picker does not come back after rotation, read saved values in details and
 * delete from there, and edit the warranty from details. Each change is checked against the
 * server's product store.
 */
package com.dorbevio.vendor.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ProductReportsTest {

    @Rule
    public final Backend backend = new Backend();
    private DashboardActivity dashboard;

    @Before
    public void outletWithProducts() {
        dashboard = backend.dashboard("9100000031", "Report Outlet");
        // This mapping supplies the category and sub-categories that the filter pickers offer.
        backend.post("/product/configureProductMasterData", backend.token, "{\"productCategory\":\"Electronics\","
                + "\"productSubCategories\":[\"Mobile Phone\",\"Television\"],\"manufacturers\":[\"LG\",\"Sony\"]}");
        // Only this product has a service charge, which details shows as Repair followed by the
        // amount.
        backend.post("/product", backend.token, "{\"model\":\"Wing 5G\",\"manufacturerName\":\"LG\",\"productCatName\":\"Electronics\","
                + "\"productSubCatName\":\"Mobile Phone\",\"warrantyPeriod\":12,\"serviceConfigs\":[{\"serviceTypeGuid\":\"st-repair\","
                + "\"serviceTypeName\":\"Repair\",\"amount\":350.0}]}");
        backend.post("/product", backend.token, "{\"model\":\"Bravia X\",\"manufacturerName\":\"Sony\",\"productCatName\":\"Electronics\","
                + "\"productSubCatName\":\"Television\",\"warrantyPeriod\":24}");
    }

    @Test
    public void productsListedSearchedAndFiltered() {
        Activity screen = Backend.more(dashboard, 3);
        // The list loads after the screen opens, so the test waits until both rows are shown.
        Backend.await(() -> Backend.shows(screen, "Wing 5G") && Backend.shows(screen, "Bravia X"));

        // The search text is partial and lowercase, and the row that does not match must drop out.
        Backend.search((BaseFragmentActivity) screen, "wing");
        Ui.settle();
        Backend.await(() -> Backend.shows(screen, "Wing 5G") && !Backend.shows(screen, "Bravia X"));

        ((BaseFragmentActivity) screen).getToolbar().getMenu().performIdentifierAction(R.id.ab_filter, 0);
        // After the sub-category filter is applied, the row that the search had hidden shows again
        // and the other one is hidden, so the filter result does not keep the earlier search text.
        Backend.touch(screen.findViewById(R.id.select_category_edittext));
        Backend.click(screen, "Electronics");
        Backend.touch(screen.findViewById(R.id.select_sub_category_edittext));
        Backend.click(screen, "Television");
        Backend.touch(screen.findViewById(R.id.submit_filter_tv));
        Ui.settle();
        Backend.await(() -> Backend.shows(screen, "Bravia X") && !Backend.shows(screen, "Wing 5G"));
    }

    @Test
    public void categoryPickerOpenWhileThePhoneTurnsCloses() {
        Activity screen = Backend.more(dashboard, 3);
        Backend.await(() -> Backend.shows(screen, "Wing 5G"));
        ((BaseFragmentActivity) screen).getToolbar().getMenu().performIdentifierAction(R.id.ab_filter, 0);
        Backend.touch(screen.findViewById(R.id.select_category_edittext));
        // Finding the category row confirms the picker is open before the rotation.
        Backend.view(screen, v -> v instanceof TextView && "Electronics".contentEquals(((TextView) v).getText()));

        // Rotation recreates the activity, so later checks use the new instance.
        FragmentActivity turned = (FragmentActivity) Backend.rotate(screen);
        Ui.settle();
        // The picker fragment is looked up by its tag in the new instance and must be gone.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("fragment_select_product_category"));
    }

    @Test
    public void detailsShowWhatWasSavedAndDeleteRemovesIt() {
        Activity reports = Backend.more(dashboard, 3);
        Backend.click(reports, "Wing 5G");
        Activity details = Backend.next(reports);
        Ui.settle();
        // The repair charge row appears once details load, and the sub-category and warranty in
        // months follow from the posted product.
        Backend.await(() -> Backend.shows(details, "Repair / "));
        assertEquals("Mobile Phone", Backend.text(details, R.id.product_sub_category_tv));
        assertEquals("12 Months", Backend.text(details, R.id.warranty_period_tv));

        details.findViewById(R.id.delete_layout).performClick();
        // The confirm dialog's Delete removes the product on the server and finishes details.
        Backend.click(details, "Delete");
        Backend.await(details::isFinishing);
        assertNull(backend.server.store.first(Store.PRODUCTS, p -> "Wing 5G".equals(Store.str(p, "model"))));
        Backend.back(reports);
        // Back on the list, the deleted product's row disappears and the other product remains.
        Backend.await(() -> !Backend.shows(reports, "Wing 5G"));
        assertTrue(Backend.shows(reports, "Bravia X"));
    }

    @Test
    public void editFromDetailsUpdatesTheProduct() {
        Activity reports = Backend.more(dashboard, 3);
        Backend.click(reports, "Bravia X");
        Activity details = Backend.next(reports);
        Ui.settle();
        // edit_layout is found by scanning the view tree for its id.
        Backend.view(details, v -> v.getId() == R.id.edit_layout).performClick();
        Activity edit = Backend.next(details);
        Ui.settle();
        TextView warranty = (TextView) edit.findViewById(R.id.warranty_till_date_et);
        // The test waits for the stored 24 to load so that the new value is typed over loaded
        // data.
        Backend.await(() -> "24".equals(warranty.getText().toString()));
        warranty.setText("36");
        edit.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(edit, "Product updated successfully"));
        JsonObject product = backend.server.store.first(Store.PRODUCTS, p -> "Bravia X".equals(Store.str(p, "model")));
        // The warranty becomes 36 while the sub-category stays the same.
        assertEquals(36, product.get("warrantyPeriod").getAsInt());
        assertEquals("Television", Store.str(product, "productSubCatName"));
    }
}
