/*
 * Robolectric tests that drive the service-engineer screens against the Backend rule, checking
 * both what the screens show and the user record the server's store holds. Each test first calls
 * engineers(), which puts the engineers' list in the list field for later steps to search, tap and
 * return to. fill() types the form's name, mobile and e-mail and attaches a camera picture, on
 * both the add and the edit form. stored() reads the record back by mobile number, so status,
 * picture, dial code and deletion are checked on the server's side rather than only on screen.
 */
package com.dorbevio.vendor.servicerequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.SwitchCompat;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ServiceEngineersTest {

    /**
     * A JUnit rule field, so each test method gets its own Backend, since JUnit makes a new test
     * instance per method.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Set by engineers() and used by every later step that searches, taps or goes back to the
     * list, so each test calls engineers() before anything else.
     */
    private Activity list;

    /** The engineers' list, from the service-request reports' menu. */
    private void engineers() {
        // The dashboard for this mobile number and outlet name, then its service-request reports
        // screen, whose menu holds the engineers entry.
        BaseFragmentActivity requests = (BaseFragmentActivity) Screens.requests(backend.dashboard("9876543220", "Verma Services"));
        Screens.menu(requests, R.id.service_engineers_menu);
        list = Backend.next(requests);
    }

    private void fill(Activity form, String name, String mobile, String email) throws Exception {
        Backend.type(form, R.id.service_engineer_name_et, name);
        Backend.type(form, R.id.input_mobile_no, mobile);
        Backend.type(form, R.id.email_et, email);
        // Clicks whichever picture control the form shows: add_profile_pic_rl while it is visible,
        // otherwise edit_profile_pic_iv, so fill() serves both the add and the edit form.
        form.findViewById(form.findViewById(R.id.add_profile_pic_rl).isShown() ? R.id.add_profile_pic_rl : R.id.edit_profile_pic_iv).performClick();
        form.findViewById(R.id.camera_ll).performClick();
        Screens.picture(form, "engineer.jpg");
    }

    private JsonObject stored(String mobile) {
        // The first user whose mobile equals the given one; calling equals on the argument means a
        // record with no mobile never matches, and the tests expect null once the engineer is
        // deleted.
        return backend.server.store.first(Store.USERS, u -> mobile.equals(Store.str(u, "mobile")));
    }

    @Test
    public void engineerAddedSearchedEditedDeactivatedAndDeleted() throws Exception {
        engineers();
        // A second engineer, made outside the form, so the search below can be seen to hide
        // someone.
        Screens.engineer(backend, "Sunil", "9811100009");
        list.findViewById(R.id.add_se_fab).performClick();
        Activity add = Backend.next(list);
        fill(add, "Ravi", "9811100001", "ravi@example.com");
        add.findViewById(R.id.save_button).performClick();
        Screens.ok(add);
        Backend.back(list);
        Backend.await(() -> Backend.shows(list, "Ravi") && Backend.shows(list, "Sunil"));
        Backend.search((BaseFragmentActivity) list, "9811100001");
        // Searching by Ravi's number must keep Ravi and drop Sunil.
        Backend.await(() -> Backend.shows(list, "Ravi") && !Backend.shows(list, "Sunil"));
        Screens.tap(list, "Ravi");
        // The stored picture path contains /files/, which shows the picture taken in fill()
        // reached the server with the save.
        assertTrue(Store.str(stored("9811100001"), "userProfileImage").contains("/files/"));

        Activity details = Backend.next(list);
        Backend.await(() -> Backend.shows(details, "ravi@example.com"));
        details.findViewById(R.id.edit_layout).performClick();
        Activity edit = Backend.next(details);
        // The edit changes the mobile to 9811100002, so every later stored() lookup uses the new
        // number.
        fill(edit, "Ravi Kumar", "9811100002", "ravi@example.com");
        edit.findViewById(R.id.save_button).performClick();
        Screens.ok(edit);
        Backend.back(details);
        Backend.await(() -> Backend.shows(details, "9811100002"));

        SwitchCompat active = details.findViewById(R.id.user_status_switch);
        // A newly added engineer starts active.
        assertTrue(active.isChecked());
        active.performClick();
        // Each switch click must reach the store, first as STATUS_INACTIVE and then as
        // STATUS_ACTIVE; the equals comparison stays false, rather than failing, while the field
        // is missing.
        Backend.await(() -> Integer.valueOf(Store.STATUS_INACTIVE).equals(Store.integer(stored("9811100002"), "userStatus")));
        active.performClick();
        Backend.await(() -> Integer.valueOf(Store.STATUS_ACTIVE).equals(Store.integer(stored("9811100002"), "userStatus")));

        details.findViewById(R.id.delete_layout).performClick();
        Screens.ok(details);
        // Confirming the delete closes the details screen, and the record is gone from the store.
        Backend.await(() -> details.isFinishing());
        assertNull(stored("9811100002"));
        Backend.back(list);
        Backend.await(() -> !Backend.shows(list, "Ravi"));
    }

    @Test
    public void formChecksEmptyNameAndMobileAndShowsTheRefusalOfARegisteredMobile() throws Exception {
        engineers();
        Screens.engineer(backend, "Sunil", "9811100009");
        list.findViewById(R.id.add_se_fab).performClick();
        Activity add = Backend.next(list);
        add.findViewById(R.id.save_button).performClick();
        // Saving an empty form reports the missing name first.
        assertEquals(add.getString(R.string.please_enter_name), ((TextInputLayout) add.findViewById(R.id.input_lay_service_engineer_name)).getError());
        Backend.type(add, R.id.service_engineer_name_et, "Ravi");
        add.findViewById(R.id.save_button).performClick();
        // With only the name filled in, the mobile error shows and no user with that name is
        // stored.
        assertEquals(add.getString(R.string.enter_contact_no), ((TextInputLayout) add.findViewById(R.id.input_lay_mobile_no)).getError());
        assertNull(backend.server.store.first(Store.USERS, u -> "Ravi".equals(Store.str(u, "firstName"))));
        // A name with an apostrophe and an explicitly emptied mobile are refused the same way.
        Backend.type(add, R.id.service_engineer_name_et, "Ravi D'Souza");
        Backend.type(add, R.id.input_mobile_no, "");
        add.findViewById(R.id.save_button).performClick();
        assertEquals(add.getString(R.string.enter_contact_no), ((TextInputLayout) add.findViewById(R.id.input_lay_mobile_no)).getError());
        assertNull(backend.server.store.first(Store.USERS, u -> "Ravi D'Souza".equals(Store.str(u, "firstName"))));

        // 9811100009 is Sunil's number, so the server refuses the save and the form shows its
        // message.
        fill(add, "Ravi", "9811100009", "ravi@example.com");
        add.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(add, "9811100009 is already registered."));
    }

    @Test
    public void editKeepsTheEngineersStoredDialCode() throws Exception {
        engineers();
        // The engineer is made by a direct signup call with dial code 44, so the edit form must
        // show +44 and saving must keep 44 in the store.
        backend.post("/user/signup", backend.token, "{\"firstName\":\"Ravi\",\"isdCode\":44,\"mobile\":\"9811100001\",\"email\":\"ravi@example.com\"}");
        Backend.search((BaseFragmentActivity) list, "9811100001");
        Backend.await(() -> Backend.shows(list, "Ravi"));
        Screens.tap(list, "Ravi");
        Activity details = Backend.next(list);
        Backend.await(() -> Backend.shows(details, "ravi@example.com"));
        details.findViewById(R.id.edit_layout).performClick();
        Activity edit = Backend.next(details);
        Backend.await(() -> Backend.shows(edit, "+44"));
        fill(edit, "Ravi", "9811100001", "ravi@example.com");
        edit.findViewById(R.id.save_button).performClick();
        Screens.ok(edit);
        assertEquals(Integer.valueOf(44), Store.integer(stored("9811100001"), "isdCode"));
    }
}
