/*
 * Records one purchase with its buyer, amount, partner, plan and current status, plus the list of
 * tracking entries that log its progress. Every field is a boxed number or a String, so each reads
 * null until set rather than 0 or false. The class only stores values; it derives or checks none
 * of them.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.MessageModel;
import java.util.List;

public class PurchaseLogModel extends MessageModel {

    private static final long serialVersionUID = 3477765630714396947L;

    private String userName;
    private String consumerName;
    private String consumerMobile;
    private String purchaseType;
    /**
     * A Double, so arithmetic on getAmount unboxes it and throws NullPointerException when no
     * amount was set.
     */
    private Double amount;
    /**
     * A Long whose unit is not fixed here; year and month below are separate Integers, and nothing
     * in this class keeps them in step with this value.
     */
    private Long purchaseDate;
    private Integer year;
    private Integer month;
    /**
     * Kept as an Integer rather than a boolean, so callers read a number, and null means it was
     * never set.
     */
    private Integer isAccessories;
    private String partnerGuid;
    private String partnerName;
    private String partnerLogoUrl;
    private String planName;
    private String planGuid;
    private String currentStatus;
    private String digitalKitId;
    private String txnReferenceNumber;
    /**
     * Each entry is a PurchaseTrackingModel; the list is null when none was set, and no order is
     * imposed here.
     */
    private List<PurchaseTrackingModel> purchaseTrackingModels;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerMobile() {
        return consumerMobile;
    }

    public void setConsumerMobile(String consumerMobile) {
        this.consumerMobile = consumerMobile;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getIsAccessories() {
        return isAccessories;
    }

    public void setIsAccessories(Integer isAccessories) {
        this.isAccessories = isAccessories;
    }

    public String getPartnerGuid() {
        return partnerGuid;
    }

    public void setPartnerGuid(String partnerGuid) {
        this.partnerGuid = partnerGuid;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getPartnerLogoUrl() {
        return partnerLogoUrl;
    }

    public void setPartnerLogoUrl(String partnerLogoUrl) {
        this.partnerLogoUrl = partnerLogoUrl;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPlanGuid(String planGuid) {
        this.planGuid = planGuid;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getDigitalKitId() {
        return digitalKitId;
    }

    public void setDigitalKitId(String digitalKitId) {
        this.digitalKitId = digitalKitId;
    }

    public String getTxnReferenceNumber() {
        return txnReferenceNumber;
    }

    public void setTxnReferenceNumber(String txnReferenceNumber) {
        this.txnReferenceNumber = txnReferenceNumber;
    }

    public List<PurchaseTrackingModel> getPurchaseTrackingModels() {
        return purchaseTrackingModels;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getPurchaseTrackingModels.
     */
    public void setPurchaseTrackingModels(List<PurchaseTrackingModel> purchaseTrackingModels) {
        this.purchaseTrackingModels = purchaseTrackingModels;
    }
}
