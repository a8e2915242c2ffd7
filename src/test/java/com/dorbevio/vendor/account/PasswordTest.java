/*
 * Robolectric tests of password handling, run through the real screens against the test server
 * that the Backend rule holds. The tests cover the forgotten-password path with a server-issued
 * OTP, a change from the More menu, and a change refused because the old password was already
 * changed on the server. Each test seeds an outlet through the rule and walks the activities with
 * Backend.next, await and ok. It then checks the next screen, the user record in the server's
 * store, or the message shown on screen.
 */
package com.dorbevio.vendor.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.custom.otpview.OtpTextView;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void forgotPasswordSetsANewOne() {
        backend.outlet("9822200011", "Joshi Hardware", "oldpass1");
        // The splash is launched with no signed-in user, and the activity it starts next is the
        // sign-in screen used here.
        Activity login = Backend.next(Backend.launch(SplashActivity.class, null));
        login.findViewById(R.id.forgot_password_tv).performClick();
        // The forgot-password form opens inside the same sign-in activity, so the test waits for
        // its field to exist rather than taking a next activity.
        Backend.await(() -> login.findViewById(R.id.input_email_id_or_mobile_no) != null);
        ((TextView) login.findViewById(R.id.input_email_id_or_mobile_no)).setText("9822200011");
        login.findViewById(R.id.send_btn).performClick();
        OtpTextView otp = Backend.await(() -> (OtpTextView) login.findViewById(R.id.otp_et));
        // The OTP is taken from the test server, the one it issued for this number, so no SMS has
        // to be simulated.
        otp.setOTP(backend.server.otp("9822200011"));
        // Once the OTP is accepted, the new-password form appears, again in the same activity.
        Backend.await(() -> login.findViewById(R.id.input_confirm_new_password) != null);
        ((TextView) login.findViewById(R.id.input_new_password)).setText("newpass2");
        ((TextView) login.findViewById(R.id.input_confirm_new_password)).setText("newpass2");
        login.findViewById(R.id.change_pswd_bttn).performClick();
        Backend.ok(login);
        assertEquals(DashboardActivity.class, Backend.next(login).getClass());

        // A fresh sign-in screen checks the server side of the change: the old password is now
        // refused with the server's message, and the new one signs in.
        Activity again = Backend.launch(LoginActivity.class, null);
        ((TextView) again.findViewById(R.id.input_login_user)).setText("9822200011");
        ((TextView) again.findViewById(R.id.input_login_password)).setText("oldpass1");
        again.findViewById(R.id.sign_in_btn).performClick();
        Backend.await(() -> Backend.shows(again, "The mobile number, e-mail id or password is wrong."));
        ((TextView) again.findViewById(R.id.input_login_password)).setText("newpass2");
        again.findViewById(R.id.sign_in_btn).performClick();
        Backend.next(again);
    }

    @Test
    public void changePasswordFromTheMenu() {
        DashboardActivity dashboard = backend.dashboard("9822200012", "Rao Electricals");
        // The test relies on More-menu item 8 being the change-password screen, and on "secret12"
        // being the password that backend.dashboard seeds.
        Activity change = Backend.more(dashboard, 8);
        ((TextView) change.findViewById(R.id.input_old_password)).setText("secret12");
        ((TextView) change.findViewById(R.id.input_new_password)).setText("fresh345");
        change.findViewById(R.id.change_pswd_bttn).performClick();
        Backend.ok(change);
        assertEquals(DashboardActivity.class, Backend.next(change).getClass());
        // Reads the user record matched on its mobile number straight from the server's store,
        // proving the server saved the new password and not only the app.
        assertEquals("fresh345", Store.str(backend.server.store.first(Store.USERS, u -> "9822200012".equals(Store.str(u, "mobile"))), "password"));
    }

    @Test
    public void oldPasswordChangedElsewhereShowsTheServersError() {
        DashboardActivity dashboard = backend.dashboard("9822200013", "Iyer Stores");
        // Changes the password on the server with this session's token before the screen is used,
        // so "secret12" typed below is stale and the server's error must appear.
        backend.post("/auth/changepassword", backend.token, "{\"oldPassword\":\"secret12\",\"newPassword\":\"other678\"}");
        Activity change = Backend.more(dashboard, 8);
        ((TextView) change.findViewById(R.id.input_old_password)).setText("secret12");
        ((TextView) change.findViewById(R.id.input_new_password)).setText("fresh345");
        change.findViewById(R.id.change_pswd_bttn).performClick();
        Backend.await(() -> Backend.shows(change, "The old password is wrong."));
    }
}
