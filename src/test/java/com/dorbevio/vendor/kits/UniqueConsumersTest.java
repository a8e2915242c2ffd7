package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertEquals;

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
        DashboardActivity dashboard = backend.dashboard("9811100031", "Consumer Care");
        backend.post("/digitalKit", backend.token, "{\"consumerName\":\"Meena Das\",\"consumerMobileNumber\":\"9844400041\","
                + "\"isdCode\":\"91\",\"productModelNumber\":\"X100\",\"userModelWithDetails\":{\"firstName\":\"Meena\",\"lastName\":\"Das\","
                + "\"address\":[{\"lineOne\":\"7 Hill Road\",\"city\":\"Nagpur\",\"pinCode\":\"440001\",\"addressType\":1}]}}");
        Kits.kit(backend, "Arun Pal", "9844400042", "X200", null);
        Kits.kit(backend, "Arun Pal", "9844400042", "X300", null);
        dashboard.findViewById(R.id.unique_customers_cv).performClick();
        Activity consumers = Backend.next(dashboard);
        Backend.await(() -> Backend.shows(consumers, "9844400041") && Backend.shows(consumers, "9844400042"));
        assertEquals(1, Backend.texts(consumers).stream().filter("9844400042"::equals).count());

        Backend.search((BaseFragmentActivity) consumers, "9844400041");
        Backend.await(() -> Backend.shows(consumers, "9844400041") && !Backend.shows(consumers, "9844400042"));
        Backend.click(consumers, "9844400041");
        Activity details = Backend.next(consumers);
        Backend.await(() -> ((TextView) details.findViewById(R.id.address_tv)).getText().toString().contains("7 Hill Road, Nagpur"));
        assertEquals("9844400041", ((TextView) details.findViewById(R.id.mobile_no_tv)).getText().toString());
    }
}
