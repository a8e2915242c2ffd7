/*
 * Checks that a product posted to the server is offered by model search on the kit issue screen,
 * and that picking it fills in its warranty period. Two products with different manufacturers are
 * posted first, so the typed text has to narrow the choices to the right one.
 */
package com.dorbevio.vendor.products;

import android.app.Activity;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.kits.Kits;
import com.dorbevio.vendor.ui.screens.DashboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductModelTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void addedModelIsOfferedWhenIssuingAKit() {
        DashboardActivity dashboard = backend.dashboard("9100000021", "Kit Outlet");
        backend.post("/product", backend.token, "{\"model\":\"Wing 5G\",\"manufacturerName\":\"LG\",\"productCatName\":\"Electronics\","
                + "\"productSubCatName\":\"Mobile Phone\",\"warrantyPeriod\":12}");
        backend.post("/product", backend.token, "{\"model\":\"Bravia X\",\"manufacturerName\":\"Sony\",\"warrantyPeriod\":24}");
        Activity issue = Kits.issueScreen(dashboard);
        TextView model = (TextView) issue.findViewById(R.id.select_model_edittext);
        // Partial lowercase text still finds the model, and each choice shows the model and
        // manufacturer joined by a dash.
        model.setText("wing");
        Backend.touch(model);
        Ui.settle();
        Backend.click(issue, "Wing 5G - LG");
        // Picking the entry fills in the product's 12-month warranty.
        Backend.await(() -> "12".equals(((TextView) issue.findViewById(R.id.warranty_till_date_et)).getText().toString()));
    }
}
