/*
 * Holds an email, a mobile number and an ISD code, and implements Serializable directly rather
 * than through MessageModel.
 */
package com.dorbevio.vendor.model.newapis;

import java.io.Serializable;

public class ContactModel implements Serializable {

    private static final long serialVersionUID = 3182151839999582472L;

    private String email;
    private String mobile;
    /**
     * An Integer, so a code with leading zeros cannot keep them, and it reads null until set.
     */
    private Integer isdCode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(Integer isdCode) {
        this.isdCode = isdCode;
    }
}
