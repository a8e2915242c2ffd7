/*
 * Checks the dashboard's kit reports screen and its list adapter. The first test posts two kits,
 * then narrows the list by a mobile-number search and by a kit-code filter. It then opens one
 * kit's details, deletes the kit and confirms it is gone from the list, the backend store and the
 * dashboard count. The second binds one reused row first to an active kit and then to a kit with
 * no status, and expects the status text to be empty.
 */
package com.dorbevio.vendor.kits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.ApplicationConstants;
import com.dorbevio.vendor.model.newapis.DigitalKitModel;
import com.dorbevio.vendor.model.newapis.enums.Status;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.custom.adapters.DkReportsAdapter;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.util.groupdata.DkGroupDataGeneralItem;
import com.dorbevio.vendor.ui.util.groupdata.GroupDataListItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class KitReportsTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void reportsSearchFilterDetailsAndDelete() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9811100021", "Report House");
        // The kit's generated code is kept for the filter and for looking it up in the store after
        // deletion.
        String meena = Store.str(Kits.kit(backend, "Meena Das", "9833300031", "X100", null), "digitalKitCode");
        Kits.kit(backend, "Arun Pal", "9833300032", "X200", null);
        Activity reports = Kits.reports(dashboard);
        Backend.await(() -> Backend.shows(reports, "Meena Das") && Backend.shows(reports, "X200"));
        // The reports sync time recorded after the full load, compared again after the search.
        Long synced = new MasterDataAction().getDataSyncTrackFromType(ApplicationConstants.SYNC_DK_REPORTS).getLastSyncTime();

        Backend.search((BaseFragmentActivity) reports, "9833300032");
        Backend.await(() -> Backend.shows(reports, "Arun Pal") && !Backend.shows(reports, "Meena Das"));
        // a search's kits are not stored, so the next full sync must still ask for all changed since then
        assertEquals(synced, new MasterDataAction().getDataSyncTrackFromType(ApplicationConstants.SYNC_DK_REPORTS).getLastSyncTime());

        reports.findViewById(R.id.ab_filter).performClick();
        // Filtering by Meena's kit code must drop Arun's X200 row.
        Backend.type(reports, R.id.dk_code_edittext, meena);
        Backend.touch(reports.findViewById(R.id.submit_filter_tv));
        Backend.await(() -> Backend.shows(reports, "Meena Das") && !Backend.shows(reports, "X200"));

        Activity details = Kits.details(reports, "Meena Das", "X100");
        details.findViewById(R.id.delete_layout).performClick();
        Backend.ok(details);
        // Confirming the delete finishes the details screen, and the test waits for that before
        // going back.
        Backend.await(details::isFinishing);
        Backend.back(reports);
        // Back on the reports, the deleted kit's row must disappear.
        Backend.await(() -> !Backend.shows(reports, "Meena Das"));
        assertNull(backend.server.store.first(Store.DIGITAL_KITS, k -> meena.equals(Store.str(k, "digitalKitCode"))));
        Activity home = Backend.launch(DashboardActivity.class, null);
        // Of the two kits only Arun's remains, so the dashboard counts 1.
        Backend.await(() -> "1".contentEquals(((TextView) home.findViewById(R.id.issued_dks_count_tv)).getText()));
        assertFalse(Backend.shows(home, "Meena Das"));
    }

    @Test
    public void aKitWithNoStatusLeavesTheReusedRowsStatusBlank() {
        // A bare activity supplies the context for the list and the adapter.
        Activity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        List<GroupDataListItem> rows = new ArrayList<>();
        for (Integer status : new Integer[] {Status.ACTIVE.getCode(), null}) {
            DigitalKitModel kit = new DigitalKitModel();
            kit.setDkStatus(status);
            DkGroupDataGeneralItem row = new DkGroupDataGeneralItem();
            row.setDKReport(kit);
            rows.add(row);
        }
        DkReportsAdapter adapter = new DkReportsAdapter(screen, list, rows);
        // A single holder is bound twice, first to row 0 with the active status and then to row 1
        // with none, as scrolling reuses rows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, GroupDataListItem.TYPE_GENERAL);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // Row 1's missing status must clear the text left by row 0.
        assertEquals("", String.valueOf(((TextView) holder.itemView.findViewById(R.id.status)).getText()));
    }
}
