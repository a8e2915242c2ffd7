/*
 * Every accessor only reads or writes one field, with no checks or defaults, so whoever builds a
 * request must fill the sender fields itself. createdDate and updatedDate are mutable Date objects
 * stored and returned by reference, while lastSyncTime is a Long.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.Date;

/**
 * The fields every new-API request and entity carries: who sends it from which app and device,
 * and the entity's guid and dates.
 */
public abstract class RequestMessageModel implements DorbevioModel {

    /**
     * Changing this fixed id stops instances written under the old value from deserializing.
     */
    private static final long serialVersionUID = -1742805417937611406L;

    /**
     * Request and application types are Integer codes with no range check; null means unset.
     */
    private Integer requestType;
    private Integer applicationType;
    private String defaultLocale;
    private String applicationVersion;
    /**
     * Device, user, tenant and customer ids are plain Strings; nothing checks that they belong
     * together.
     */
    private String deviceId;
    private String userId;
    private String tenantId;
    private String tenantName;
    private String customerId;
    private String customerName;
    private ContactModel contact;
    private String guid;
    /**
     * java.util.Date is mutable, and the accessors copy it neither on set nor on get, so changing
     * a returned Date alters this model.
     */
    private Date createdDate;
    private Date updatedDate;
    /**
     * Last sync time as a Long rather than a Date, unlike createdDate and updatedDate; the unit is
     * not fixed here.
     */
    private Long lastSyncTime;

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public void setApplicationType(Integer applicationType) {
        this.applicationType = applicationType;
    }

    public void setDefaultLocale(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public ContactModel getContact() {
        return contact;
    }

    public void setContact(ContactModel contact) {
        this.contact = contact;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
