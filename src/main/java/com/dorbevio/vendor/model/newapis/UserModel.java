/*
 * Message model of a user: name, contact details, role, status, profile image, addresses, date of
 * birth and a selection flag. Only some fields have both accessors. The os, otp, skipUserId, role
 * and roleGuid fields can be set but not read here. The lastName, dob and securityCode fields can
 * be read but have no setter, so this class's methods never fill them.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.Date;
import java.util.List;

public class UserModel extends MessageModel {

    private static final long serialVersionUID = 2149423068666758505L;

    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    /**
     * Boxed, so an ISD code that was never set is null rather than 0.
     */
    private Integer isdCode;
    private String os;
    private String otp;
    private boolean skipUserId;
    private RoleModel role;
    private String roleGuid;
    /**
     * Boxed, so a missing status reads as null instead of a code.
     */
    private Integer userStatus;
    private DocumentModel userProfileImage;
    private List<AddressModel> address;
    /**
     * Held apart from the address list. Nothing here adds it to that list or keeps the two in
     * step.
     */
    private AddressModel defaultAddress;
    private Date dob;
    private String securityCode;
    /**
     * A primitive that defaults to false. Unlike skipUserId, which only has a setter, it has both
     * a getter and a setter.
     */
    private boolean selected;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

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

    public void setOs(String os) {
        this.os = os;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setSkipUserId(boolean skipUserId) {
        this.skipUserId = skipUserId;
    }

    public void setRole(RoleModel role) {
        this.role = role;
    }

    public void setRoleGuid(String roleGuid) {
        this.roleGuid = roleGuid;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public DocumentModel getUserProfileImage() {
        return userProfileImage;
    }

    public void setUserProfileImage(DocumentModel userProfileImage) {
        this.userProfileImage = userProfileImage;
    }

    public List<AddressModel> getAddress() {
        return address;
    }

    public void setAddress(List<AddressModel> address) {
        this.address = address;
    }

    public AddressModel getDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(AddressModel defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public Date getDob() {
        return dob;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
