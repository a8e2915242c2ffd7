/*
 * Holds the signed-in session's details in one shared object that callers reach through
 * getInstance, then fill and read through plain setters and getters. Every caller that goes
 * through getInstance works on the same fields. A value one screen sets is therefore what every
 * other reader sees until someone sets it again. Only the creation of the object is guarded by a
 * lock; the setters and getters below take none, so concurrent writers are not ordered by this
 * class.
 */
package com.dorbevio.vendor.model;

/**
 * The signed-in session of this process: who is signed in, for which business, from which app
 * build. One instance, from getInstance.
 */
public class Application {

    /**
     * Built lazily on the first getInstance call and then kept for the life of the process;
     * nothing in this class clears or replaces it.
     */
    private static Application instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and each
     * build a separate object. Every later call takes the lock but returns the same instance.
     */
    public static synchronized Application getInstance() {
        if (instance == null) {
            instance = new Application();
        }
        return instance;
    }

    private String userProfileUserIdOrGuid;
    private String mobileNumber;
    private String isdCode;
    private String emailId;
    private String password;
    private String loggedInUserName;
    private String loggedInUserProfilePicPath;
    private String tenantId;
    private String sellerCode;
    private String sellerName;
    private String businessName;
    private String currencyCode;
    private String versionNumber;
    /**
     * A primitive int, so it reads 0 until set, while the String fields above read null until set.
     */
    private int applicationType;

    public String getUserProfileUserIdOrGuid() {
        return userProfileUserIdOrGuid;
    }

    public void setUserProfileUserIdOrGuid(String userProfileUserIdOrGuid) {
        this.userProfileUserIdOrGuid = userProfileUserIdOrGuid;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoggedInUserName() {
        return loggedInUserName;
    }

    public void setLoggedInUserName(String loggedInUserName) {
        this.loggedInUserName = loggedInUserName;
    }

    public void setLoggedInUserProfilePicPath(String loggedInUserProfilePicPath) {
        this.loggedInUserProfilePicPath = loggedInUserProfilePicPath;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setSellerCode(String sellerCode) {
        this.sellerCode = sellerCode;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public int getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(int applicationType) {
        this.applicationType = applicationType;
    }
}
