package com.dorbevio.vendor.ui.custom.otpview;

/**
 * Input events of OtpTextView.
 */
public interface OTPListener {

    /**
     * Any change of the entered digits.
     */
    void onInteractionListener();

    /**
     * Every box is filled; otp holds all the digits.
     */
    void onOTPComplete(String otp);
}
