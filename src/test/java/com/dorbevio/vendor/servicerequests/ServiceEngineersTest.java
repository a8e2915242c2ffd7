package com.dorbevio.vendor.servicerequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.SwitchCompat;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.AddServiceEngineerActivity;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.ServiceEngineerReportDetailsActivity;
import com.dorbevio.vendor.ui.screens.ServiceEngineersReportsActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ServiceEngineersTest {

    @Rule
    public final Backend backend = new Backend();

    private ActivityController<ServiceEngineersReportsActivity> list;

    /** The list keeps its paging in static fields until it is closed. */
    @After
    public void leaveList() {
        list.pause().stop().destroy();
    }

    /** The engineers' list, from the service-request reports' menu. */
    private void engineers() {
        BaseFragmentActivity requests = (BaseFragmentActivity) Screens.requests(backend.dashboard("9876543220", "Verma Services")).get();
        Screens.menu(requests, R.id.service_engineers_menu);
        list = Screens.next(requests, ServiceEngineersReportsActivity.class);
    }

    private void fill(Activity form, String name, String mobile, String email) throws Exception {
        Screens.type(form, R.id.service_engineer_name_et, name);
        Screens.type(form, R.id.input_mobile_no, mobile);
        Screens.type(form, R.id.email_et, email);
        form.findViewById(form.findViewById(R.id.add_profile_pic_rl).isShown() ? R.id.add_profile_pic_rl : R.id.edit_profile_pic_iv).performClick();
        form.findViewById(R.id.camera_ll).performClick();
        Screens.picture(form, "engineer.jpg");
    }

    private JsonObject stored(String mobile) {
        return backend.server.store.first(Store.USERS, u -> mobile.equals(Store.str(u, "mobile")));
    }

    @Test
    public void engineerAddedSearchedEditedDeactivatedAndDeleted() throws Exception {
        engineers();
        Screens.engineer(backend, "Sunil", "9811100009");
        list.get().findViewById(R.id.add_se_fab).performClick();
        Activity add = Screens.next(list.get(), AddServiceEngineerActivity.class).get();
        fill(add, "Ravi", "9811100001", "ravi@example.com");
        add.findViewById(R.id.save_button).performClick();
        Screens.ok(add);
        Screens.back(list);
        Backend.await(() -> Backend.shows(list.get(), "Ravi") && Backend.shows(list.get(), "Sunil"));
        Screens.search(list.get(), "9811100001");
        Backend.await(() -> Backend.shows(list.get(), "Ravi") && !Backend.shows(list.get(), "Sunil"));
        Screens.tap(list.get(), "Ravi");
        assertTrue(Store.str(stored("9811100001"), "userProfileImage").contains("/files/"));

        ActivityController<ServiceEngineerReportDetailsActivity> details = Screens.next(list.get(), ServiceEngineerReportDetailsActivity.class);
        Backend.await(() -> Backend.shows(details.get(), "ravi@example.com"));
        details.get().findViewById(R.id.edit_layout).performClick();
        Activity edit = Screens.next(details.get(), AddServiceEngineerActivity.class).get();
        fill(edit, "Ravi Kumar", "9811100002", "ravi@example.com");
        edit.findViewById(R.id.save_button).performClick();
        Screens.ok(edit);
        Screens.back(details);
        Backend.await(() -> Backend.shows(details.get(), "9811100002"));

        SwitchCompat active = details.get().findViewById(R.id.user_status_switch);
        assertTrue(active.isChecked());
        active.performClick();
        Backend.await(() -> Integer.valueOf(Store.STATUS_INACTIVE).equals(Store.integer(stored("9811100002"), "userStatus")));
        active.performClick();
        Backend.await(() -> Integer.valueOf(Store.STATUS_ACTIVE).equals(Store.integer(stored("9811100002"), "userStatus")));

        details.get().findViewById(R.id.delete_layout).performClick();
        Screens.ok(details.get());
        Backend.await(() -> details.get().isFinishing());
        assertNull(stored("9811100002"));
        Screens.back(list);
        Backend.await(() -> !Backend.shows(list.get(), "Ravi"));
    }

    @Test
    public void formChecksEmptyNameAndMobileAndShowsTheRefusalOfARegisteredMobile() throws Exception {
        engineers();
        Screens.engineer(backend, "Sunil", "9811100009");
        list.get().findViewById(R.id.add_se_fab).performClick();
        Activity add = Screens.next(list.get(), AddServiceEngineerActivity.class).get();
        add.findViewById(R.id.save_button).performClick();
        assertEquals(add.getString(R.string.please_enter_name), ((TextInputLayout) add.findViewById(R.id.input_lay_service_engineer_name)).getError());
        Screens.type(add, R.id.service_engineer_name_et, "Ravi");
        add.findViewById(R.id.save_button).performClick();
        assertEquals(add.getString(R.string.enter_contact_no), ((TextInputLayout) add.findViewById(R.id.input_lay_mobile_no)).getError());
        assertNull(backend.server.store.first(Store.USERS, u -> "Ravi".equals(Store.str(u, "firstName"))));

        fill(add, "Ravi", "9811100009", "ravi@example.com");
        add.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(add, "9811100009 is already registered."));
    }
}
