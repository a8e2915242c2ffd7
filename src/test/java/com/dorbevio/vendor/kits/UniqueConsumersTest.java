/*
 * Checks the unique-consumers list. One consumer gets a kit through the form and another gets two
 * kits by direct posts, and each must appear once. A mobile search narrows the list, and the
 * chosen consumer's details show name and mobile with no address.
 */
package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniqueConsumersTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void oneRowPerConsumerSearchableWithDetails() {
        // the form sends its consumer without an address
        Activity form = Kits.issueScreen(backend.dashboard("9811100031", "Consumer Care"));
        // The product is made after the form opens but before fill searches for its model.
        Kits.product(backend, "X100", "Acme", 12);
        Kits.fill(form, "Meena Das", "9844400041", "X100");
        form.findViewById(R.id.save_button).performClick();
        Backend.ok(form);
        DashboardActivity dashboard = (DashboardActivity) Backend.next(form);
        Kits.kit(backend, "Arun Pal", "9844400042", "X200", null);
        // Arun gets a second kit under the same mobile, so the list must merge the two.
        Kits.kit(backend, "Arun Pal", "9844400042", "X300", null);
        dashboard.findViewById(R.id.unique_customers_cv).performClick();
        Activity consumers = Backend.next(dashboard);
        Backend.await(() -> Backend.shows(consumers, "9844400041") && Backend.shows(consumers, "9844400042"));
        // Arun's mobile must appear in just one row despite his two kits.
        assertEquals(1, Backend.texts(consumers).stream().filter("9844400042"::equals).count());

        Backend.search((BaseFragmentActivity) consumers, "9844400041");
        Backend.await(() -> Backend.shows(consumers, "9844400041") && !Backend.shows(consumers, "9844400042"));
        Backend.click(consumers, "9844400041");
        Activity details = Backend.next(consumers);
        Backend.await(() -> "Meena Das".contentEquals(((TextView) details.findViewById(R.id.user_name_tv)).getText().toString().trim()));
        // The form sent no address, so the address line stays hidden.
        assertFalse(details.findViewById(R.id.address_tv).isShown());
        assertEquals("9844400041", ((TextView) details.findViewById(R.id.mobile_no_tv)).getText().toString());
    }
}
