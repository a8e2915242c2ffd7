/*
 * Drives the change-mobile-number screen against the Backend rule. In the first test, the screen
 * is opened from the profile's edit icon and a new number is entered. The OTP that the backend
 * issued for that number is typed and confirmed, and the app then moves to login, where the new
 * number signs in. The second test checks the two refusals: the outlet's current number, and a
 * number already registered to another outlet.
 */
package com.dorbevio.vendor.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.custom.otpview.OtpTextView;
import com.dorbevio.vendor.ui.screens.ChangeMobileNumberActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeMobileTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void changeMobile() {
        ChangeMobileNumberActivity screen = open("9876500005");
        continueWith(screen, "9876511111");
        // The OTP layout appears only after the backend answers the OTP request, so the OTP is set
        // only once the layout is shown.
        Backend.await(() -> screen.findViewById(R.id.otp_layout).isShown());
        ((OtpTextView) screen.findViewById(R.id.otp_et)).setOTP(backend.server.otp("9876511111"));
        Backend.ok(screen);
        // Confirming leads to the login screen rather than back to the profile, and signing in
        // with the new number and the old password then reaches the dashboard.
        assertEquals(LoginActivity.class, Backend.next(screen).getClass());
        assertEquals(DashboardActivity.class, Backend.signIn("9876511111", "secret12").getClass());
    }

    @Test
    public void numbersThatCannotBeTaken() {
        // This number belongs to a second outlet, so offering it later must be refused as already
        // registered.
        backend.outlet("9876522222", "Verma Appliances", "secret34");
        ChangeMobileNumberActivity screen = open("9876500006");
        // Offering the outlet's own current number is refused with its own message.
        continueWith(screen, "9876500006");
        Backend.await(() -> Backend.shows(screen, "The new number is the same as the current one"));
        continueWith(screen, "9876522222");
        Backend.await(() -> Backend.shows(screen, "This mobile number is already registered."));
    }

    /** Profile → the mobile number's edit icon. */
    private ChangeMobileNumberActivity open(String mobile) {
        Activity profile = Steps.profile(backend.dashboard(mobile, "Iyer Electricals"));
        profile.findViewById(R.id.mobile_edit_iv).performClick();
        return (ChangeMobileNumberActivity) Backend.next(profile);
    }

    private static void continueWith(ChangeMobileNumberActivity screen, String mobile) {
        Backend.type(screen, R.id.input_mobile_no, mobile);
        screen.findViewById(R.id.request_otp_bttn).performClick();
    }
}
