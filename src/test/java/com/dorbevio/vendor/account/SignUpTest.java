/*
 * A Robolectric test of sign-up from the sign-in screen through to the dashboard of the new
 * outlet. It requests an OTP and delivers it by a simulated SMS broadcast, which the OTP screen
 * reads once the permission is granted. It then fills in the business details, relaunches the app
 * before the password is set, sets the password on the screen that the splash reopens, and lands
 * on the dashboard.
 */
package com.dorbevio.vendor.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.custom.otpview.OtpTextView;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.SetPasswordActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule
    public final Backend backend = new Backend();

    /** Sign-up screen reached from the launcher's sign-in screen. */
    private static Activity signUpScreen() {
        // The sign-up link sits on the sign-in screen, which the splash opens next.
        Activity login = Backend.next(Backend.launch(SplashActivity.class, null));
        login.findViewById(R.id.sign_up_tv).performClick();
        return Backend.next(login);
    }

    /** An SMS arrives, as the phone broadcasts it (one PDU, no service centre address). */
    private static void sms(Activity screen, String text) {
        // Builds a submit PDU without a service centre address; its encodedMessage starts directly
        // with the message.
        SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "9811122233", text, false);
        // One extra leading byte, left at 0, is the service-centre length that a received PDU
        // starts with, so the message parses as one with no service centre.
        byte[] pdu = new byte[submit.encodedMessage.length + 1];
        System.arraycopy(submit.encodedMessage, 0, pdu, 1, submit.encodedMessage.length);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The platform's SMS broadcast carries the raw PDUs under "pdus" and their encoding under
        // "format".
        intent.putExtra("pdus", new Object[] {pdu});
        intent.putExtra("format", SmsMessage.FORMAT_3GPP);
        // The broadcast reaches any SMS receiver registered at that moment, which the OTP screen
        // must have done.
        screen.sendBroadcast(intent);
    }

    @Test
    public void signUpLeadsToDashboardOfTheNewOutlet() {
        Activity mobile = signUpScreen();
        ((TextView) mobile.findViewById(R.id.input_mobile_no)).setText("9811122233");
        mobile.findViewById(R.id.req_otp_bttn).performClick();
        Backend.ok(mobile);
        Activity otp = Backend.next(mobile);
        // the user allows reading SMS on the system's prompt, which pauses the OTP screen; the SMS
        // that carries the OTP then fills it in
        shadowOf(otp.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(otp);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(otp);
        // The OTP is read from the server and placed inside ordinary SMS text, so the screen has
        // to pick the digits out of the message.
        String sent = backend.server.otp("9811122233");
        sms(otp, "DORBEVIO: " + sent + " is your OTP.");
        // The wait ends only when the OTP view holds exactly the digits the server issued.
        Backend.await(() -> sent.equals(((OtpTextView) otp.findViewById(R.id.otp_et)).getOtp()));
        Backend.ok(otp);
        Activity signUp = Backend.next(otp);
        ((TextView) signUp.findViewById(R.id.business_name_et)).setText("Verma Traders");
        ((TextView) signUp.findViewById(R.id.contact_person_et)).setText("Anil Verma");
        ((TextView) signUp.findViewById(R.id.email_et)).setText("anil@verma.example");
        signUp.findViewById(R.id.sign_up_btn).performClick();
        Backend.ok(signUp);
        // Sign-up leads to setting a password, not yet to the dashboard.
        assertEquals(SetPasswordActivity.class, Backend.next(signUp).getClass());
        // reopened before the password is set, the app asks for it again (state 5)
        Activity password = Backend.next(Backend.launch(SplashActivity.class, null));
        ((TextView) password.findViewById(R.id.input_new_password)).setText("verma123");
        ((TextView) password.findViewById(R.id.input_confirm_new_password)).setText("verma123");
        password.findViewById(R.id.change_pswd_bttn).performClick();
        Backend.ok(password);
        // Setting the password completes the flow and opens the dashboard of the outlet just
        // created.
        DashboardActivity dashboard = (DashboardActivity) Backend.next(password);
        assertEquals("Verma Traders", dashboard.getBusinessName());
    }
}
