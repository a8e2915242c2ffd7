/*
 * Tests the sell screens reached from the dashboard's first tab. That tab leads to a quick-actions
 * screen, whose sell spinner picks the kind of sale and opens its form. Each test posts the
 * products it needs to the backend, and the accessory test also posts a digital kit. The test then
 * fills the form, saves, waits for the success text, and reads the single stored sell
 * configuration from the backend's store. From it, the test checks the filters, the plan models,
 * the price and the product that the app sent.
 */
package com.dorbevio.vendor.purchases;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SellTest {

    @Rule
    public final Backend backend = new Backend();

    /** An accessory offered, for a product the outlet issued a kit for, to the customers a filter picks. */
    @Test
    public void accessoryOfferedToFilteredCustomers() {
        DashboardActivity dashboard = backend.dashboard("9811000004", "Sharma Electronics");
        backend.post("/product", backend.token, "{\"model\":\"X100\",\"manufacturerName\":\"Samsung\"}");
        // The kit ties the product guid p-x100 to a consumer; the product spinner then offers that
        // product, and the stored configuration carries its guid.
        backend.post("/digitalKit", backend.token, "{\"productGuid\":\"p-x100\",\"productModelNumber\":\"X100\",\"manufacturerName\":\"Samsung\","
                + "\"consumerName\":\"Ravi Kumar\",\"consumerMobileNumber\":\"9000000001\",\"isdCode\":91}");
        Activity sell = sell(dashboard, "Accessories");

        Backend.pick(sell.findViewById(R.id.for_product_sp), "Samsung - X100");
        Backend.type(sell, R.id.input_name, "Phone Cover");
        Backend.type(sell, R.id.input_price, "250");
        Backend.type(sell, R.id.input_description, "Tough cover");
        // Choosing consumers brings up the filter fields: product model, in the following, with
        // the value X100 picked from a list.
        Screens.click(sell, R.id.rb_consumers);
        Backend.pick(sell.findViewById(R.id.filter_name_spinner), "Product Model");
        Backend.pick(sell.findViewById(R.id.filter_operator_spinner), "in the following");
        Screens.click(sell, R.id.filter_value_et);
        Backend.click(sell, "X100");
        // The filter dialog's submit is found through the window's decor view, since the dialog is
        // not part of the activity's content.
        Backend.touch(sell.getWindow().getDecorView().findViewById(R.id.submit_filter_tv));
        Screens.click(sell, R.id.add_another_filter_tv);
        Screens.click(sell, R.id.save_button);
        Backend.await(() -> Backend.shows(sell, "Accessory added for sale successfully"));

        JsonObject sold = backend.server.store.list("sellConfigurations", c -> true).get(0);
        // The filter shown as Product Model and in the following is stored as p_ProductModel and
        // IN_THE_FOLLOWING; the comparison is with the exact JSON text, so key order matters.
        assertEquals("[{\"filterName\":\"p_ProductModel\",\"filterValue\":\"X100\",\"operator\":\"IN_THE_FOLLOWING\"}]",
                sold.get("filters").toString());
        JsonObject accessory = sold.getAsJsonArray("planModels").get(0).getAsJsonObject();
        assertEquals("Phone Cover", accessory.get("name").getAsString());
        // The typed price 250 is stored as a number, not as text.
        assertEquals(250, accessory.get("price").getAsInt());
        assertEquals("p-x100", sold.get("productGuid").getAsString());
    }

    /** Other products: a product of the outlet, found by its model, offered to all users at a price. */
    @Test
    public void otherProductOfferedToAllUsers() {
        DashboardActivity dashboard = backend.dashboard("9811000014", "Gupta Mobiles");
        backend.post("/product", backend.token, "{\"model\":\"Y200\",\"manufacturerName\":\"LG\"}");
        Activity sell = sell(dashboard, "Other Products");
        Backend.type(sell, R.id.select_model_et, "Y2");
        Backend.touch(sell.findViewById(R.id.select_model_et));
        Backend.click(sell, "Y200 - LG");
        Backend.type(sell, R.id.input_price, "18000");
        Screens.click(sell, R.id.save_button);
        Backend.await(() -> Backend.shows(sell, "Product added for sale successfully"));

        JsonObject sold = backend.server.store.list("sellConfigurations", c -> true).get(0);
        // With no consumer filter chosen, the configuration is stored with sell type PRODUCTS and
        // an empty filter list.
        assertEquals("PRODUCTS", sold.get("sellType").getAsString());
        assertEquals(0, sold.getAsJsonArray("filters").size());
        assertEquals(18000, sold.getAsJsonArray("planModels").get(0).getAsJsonObject().get("price").getAsInt());
    }

    /** From the dashboard's quick actions, the sell screen of one kind. */
    private static Activity sell(DashboardActivity dashboard, String kind) {
        // Tab 0 opens the quick-actions screen, and picking a kind in its sell spinner starts that
        // kind's form, which Backend.next returns.
        Backend.tab(dashboard, 0);
        Activity quick = Backend.next(dashboard);
        Backend.pick(quick.findViewById(R.id.sell_spinner), kind);
        return Backend.next(quick);
    }
}
