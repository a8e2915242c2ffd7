/*
 * Robolectric tests of signing in: what the master sync stores locally, sign-in by e-mail id, a
 * password with form-encoding characters, the server's wrong-password message, and an empty
 * password checked on the screen. Data is seeded on the server with the outlet's token before
 * sign-in, and the results are read back through MasterDataAction.
 */
package com.dorbevio.vendor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.SyncModel;
import com.dorbevio.vendor.ui.action.MasterDataAction;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoadWebPageActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void signInStoresWhatTheMasterSyncComputed() throws Exception {
        backend.outlet("9876543210", "Sharma Electronics", "secret12");
        // Posted with the outlet's token before sign-in, so the master sync has a product model to
        // bring down.
        backend.post("/product", backend.token, "{\"model\":\"Galaxy S9\",\"manufacturerName\":\"Samsung\"}");
        backend.kit("Ravi", "9000000001", null);
        DashboardActivity dashboard = Backend.signedIn("9876543210");
        assertEquals("Sharma Electronics", dashboard.getBusinessName());
        SyncModel credit = new MasterDataAction().getDKCreditDetailsFromDB();
        assertEquals(Integer.valueOf(1), credit.getKitsIssued());
        assertEquals(Integer.valueOf(1), credit.getUniqueConsumers());
        // Model numbers come back joined with their manufacturer as "model/manufacturer".
        assertTrue(new MasterDataAction().getOnlyProductModelNumbersFromDB().contains("Galaxy S9/Samsung"));
        assertEquals("Model No.", new MasterDataAction().getProductLabelsForDk(Application.getInstance().getUserProfileUserIdOrGuid())
                .get("LABEL_FL_MODELNUMBER"));
    }

    @Test
    public void signInWithEmailId() {
        backend.outlet("9876543212", "Kapoor Stores", "secret12");
        // Relies on the outlet being seeded with the e-mail id made of its mobile number and
        // "@outlet.example".
        Activity login = Backend.login("9876543212@outlet.example", "secret12");
        assertEquals(LoadWebPageActivity.class, Backend.next(login).getClass());
        // The mobile number is stored after an e-mail sign-in, so it came from the server's
        // profile.
        assertEquals("9876543212", Application.getInstance().getMobileNumber());
    }

    @Test
    public void passwordWithFormCharactersSignsIn() {
        // The characters + & = space and % carry meaning in form encoding; the sign-in works only
        // if the password reaches the server unchanged.
        backend.outlet("9876543215", "Rao Traders", "a+b&c=d %1");
        assertEquals(LoadWebPageActivity.class, Backend.signIn("9876543215", "a+b&c=d %1").getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        backend.outlet("9876543213", "Mehta Mart", "secret12");
        Activity login = Backend.login("9876543213", "wrong999");
        Backend.await(() -> Backend.shows(login, "The mobile number, e-mail id or password is wrong."));
        // No started activity means the app stayed on the sign-in screen.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void emptyPasswordIsCheckedOnTheScreen() {
        // With an empty password nothing is sent; the error is set on the password's
        // TextInputLayout.
        LoginActivity login = (LoginActivity) Backend.login("9876543214", "");
        assertEquals(login.getString(R.string.please_enter_password),
                ((TextInputLayout) login.findViewById(R.id.input_lay_login_password)).getError().toString());
    }
}
