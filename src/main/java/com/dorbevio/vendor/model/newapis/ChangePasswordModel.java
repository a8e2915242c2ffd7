/*
 * Carries the fields of a password change: a login principal, an OTP, an ISD code, and the old and
 * new passwords. It also has name, user name and profile image fields, which have getters only.
 */
package com.dorbevio.vendor.model.newapis;

public class ChangePasswordModel extends MessageModel {

    private static final long serialVersionUID = 2103762983134234507L;

    private String loginPrincipal;
    private String otp;
    /**
     * An Integer here, whereas Application keeps isdCode as a String, so values passed between the
     * two need converting.
     */
    private Integer isdCode;
    private String newPassword;
    private String oldPassword;
    private String firstName;
    private String userName;
    private String profileImage;

    public String getLoginPrincipal() {
        return loginPrincipal;
    }

    public void setLoginPrincipal(String loginPrincipal) {
        this.loginPrincipal = loginPrincipal;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setIsdCode(Integer isdCode) {
        this.isdCode = isdCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
