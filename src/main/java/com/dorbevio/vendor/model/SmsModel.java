/*
 * Wraps one OTP string; with no no-argument constructor, an instance must be built with a value.
 */
package com.dorbevio.vendor.model;

public class SmsModel {
    private String OTP;

    public SmsModel(String OTP) {
        this.OTP = OTP;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }
}
