/*
 * Tests changing the account e-mail from the profile. requestOtp opens the change screen, enters
 * the new address and waits for the OTP card. Entering the OTP the server generated for that
 * address leads to login, and signing in with the new address reaches the dashboard. A wrong OTP
 * shows the server's error instead.
 */
package com.dorbevio.vendor.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.custom.otpview.OtpTextView;
import com.dorbevio.vendor.ui.screens.ChangeEmailIdActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeEmailTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void changeEmail() {
        ChangeEmailIdActivity screen = requestOtp("9876500003", "mehta@traders.example");
        ((OtpTextView) screen.findViewById(R.id.otp_et)).setOTP(backend.server.otp("mehta@traders.example"));
        // Confirming the correct OTP leads to the login screen.
        Backend.ok(screen);
        assertEquals(LoginActivity.class, Backend.next(screen).getClass());
        // The new e-mail now signs in to the same account.
        assertEquals(DashboardActivity.class, Backend.signIn("mehta@traders.example", "secret12").getClass());
    }

    @Test
    public void wrongOtpShowsTheStandInsError() {
        ChangeEmailIdActivity screen = requestOtp("9876500004", "kapoor@stores.example");
        // The wrong code is whichever of two fixed six-digit values differs from the real OTP, so
        // it can never match by chance.
        String otp = backend.server.otp("kapoor@stores.example");
        ((OtpTextView) screen.findViewById(R.id.otp_et)).setOTP(otp.equals("123456") ? "654321" : "123456");
        Backend.await(() -> Backend.shows(screen, "The OTP is wrong or has expired."));
    }

    /** Profile → the e-mail's edit icon → the new e-mail → Continue: the OTP card. */
    private ChangeEmailIdActivity requestOtp(String mobile, String email) {
        Activity profile = Steps.profile(backend.dashboard(mobile, "Mehta Traders"));
        profile.findViewById(R.id.email_id_edit_iv).performClick();
        ChangeEmailIdActivity screen = (ChangeEmailIdActivity) Backend.next(profile);
        Backend.type(screen, R.id.input_email_id, email);
        screen.findViewById(R.id.request_otp_bttn).performClick();
        // The helper waits for the OTP layout to show before returning.
        Backend.await(() -> screen.findViewById(R.id.otp_layout).isShown());
        return screen;
    }
}
