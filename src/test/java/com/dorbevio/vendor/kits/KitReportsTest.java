package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class KitReportsTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void reportsSearchFilterDetailsAndDelete() {
        DashboardActivity dashboard = backend.dashboard("9811100021", "Report House");
        String meena = Store.str(Kits.kit(backend, "Meena Das", "9833300031", "X100", null), "digitalKitCode");
        Kits.kit(backend, "Arun Pal", "9833300032", "X200", null);
        Activity reports = Kits.reports(dashboard);
        Backend.await(() -> Backend.shows(reports, "Meena Das") && Backend.shows(reports, "X200"));

        Backend.search((BaseFragmentActivity) reports, "9833300032");
        Backend.await(() -> Backend.shows(reports, "Arun Pal") && !Backend.shows(reports, "Meena Das"));

        reports.findViewById(R.id.ab_filter).performClick();
        Backend.type(reports, R.id.dk_code_edittext, meena);
        Backend.touch(reports.findViewById(R.id.submit_filter_tv));
        Backend.await(() -> Backend.shows(reports, "Meena Das") && !Backend.shows(reports, "X200"));

        Activity details = Kits.details(reports, "Meena Das", "X100");
        details.findViewById(R.id.delete_layout).performClick();
        Backend.ok(details);
        Backend.await(details::isFinishing);
        Backend.back(reports);
        Backend.await(() -> !Backend.shows(reports, "Meena Das"));
        assertNull(backend.server.store.first(Store.DIGITAL_KITS, k -> meena.equals(Store.str(k, "digitalKitCode"))));
        Activity home = Backend.launch(DashboardActivity.class, null);
        Backend.await(() -> "1".contentEquals(((TextView) home.findViewById(R.id.issued_dks_count_tv)).getText()));
        assertFalse(Backend.shows(home, "Meena Das"));
    }
}
