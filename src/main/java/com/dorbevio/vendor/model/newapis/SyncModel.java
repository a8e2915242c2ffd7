/*
 * Message payload that gathers the data returned by a sync in one object: item lists, business
 * profile and logo, tax settings, kit and consumer counts, billing figures, documents, label maps
 * and time zones. Every field has a plain getter and setter with no checks. Collections and nested
 * models are held and returned by reference, so a caller that changes a returned list or map
 * changes this object too. Boxed numeric fields stay null until they are set, while the single
 * primitive flag defaults to false.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncModel  extends MessageModel {

    /**
     * A fixed value of 1 keeps the serialized form version constant until someone changes it by
     * hand.
     */
    private static final long serialVersionUID = 1L;

    private List<ItemList> itemLists;

    private String myReferralCode;

    private String promotionalMessage;

    private List<DigitalKitModel> digitalKit;

    private String currencyCode;

    private String tnc;

    private String privacyPolicy;

    /**
     * This is an Integer rather than an int, so it is null when the sync did not set it. Unboxing
     * it without a check throws a NullPointerException.
     */
    private Integer noOfOpenServiceRequest;

    private String businessName;

    private AddressModel businessAddress;

    private DocumentModel businessLogo;

    private Integer kitsIssued;

    private Integer kitsAccessed;

    private Integer uniqueConsumers;

    /**
     * This is a primitive, so an unset value reads as false rather than null.
     */
    private boolean roundOffFlag;

    /**
     * Any Map implementation is accepted here and returned unchanged. Iteration order therefore
     * depends on the map the caller supplied.
     */
    private Map<String, String> modelList;

    private Map<String, String> productLabels;

    private String taxNumber;

    private List<TaxConfigModel> taxConfig;

    private Double totalEarnings;

    private List<DocumentModel> docModelList;

    /**
     * The field is declared as HashMap, not Map, so its setter only accepts a HashMap or a
     * subclass of it, unlike modelList and productLabels.
     */
    private HashMap<Integer, DocumentModel> documentModelHashMap;

    /**
     * Both billAmount and nextBillingDate are boxed and can be null. A caller has to check them
     * before doing arithmetic or comparisons.
     */
    private Double billAmount;

    private Long nextBillingDate;

    private String planCode;

    private TimeZoneModel timeZones;

    public Double getTotalEarnings() {
        return totalEarnings;
    }

    public void setTotalEarnings(Double totalEarnings) {
        this.totalEarnings = totalEarnings;
    }

    public TimeZoneModel getTimeZones() {
        return timeZones;
    }

    public void setTimeZones(TimeZoneModel timeZones) {
        this.timeZones = timeZones;
    }

    /**
     * Returns the stored list itself, so callers share it with this model.
     */
    public List<ItemList> getItemLists() {
        return itemLists;
    }

    public void setItemLists(List<ItemList> itemLists) {
        this.itemLists = itemLists;
    }

    /**
     * The getter uses the "is" prefix because the field is a primitive boolean.
     */
    public boolean isRoundOffFlag() {
        return roundOffFlag;
    }

    public void setRoundOffFlag(boolean roundOffFlag) {
        this.roundOffFlag = roundOffFlag;
    }

    public Integer getKitsIssued() {
        return kitsIssued;
    }

    public void setKitsIssued(Integer kitsIssued) {
        this.kitsIssued = kitsIssued;
    }

    public Integer getKitsAccessed() {
        return kitsAccessed;
    }

    public void setKitsAccessed(Integer kitsAccessed) {
        this.kitsAccessed = kitsAccessed;
    }

    public Map<String, String> getModelList() {
        return modelList;
    }

    public void setModelList(Map<String, String> modelList) {
        this.modelList = modelList;
    }

    public Map<String, String> getProductLabels() {
        return productLabels;
    }

    public void setProductLabels(Map<String, String> productLabels) {
        this.productLabels = productLabels;
    }

    public Integer getUniqueConsumers() {
        return uniqueConsumers;
    }

    public void setUniqueConsumers(Integer uniqueConsumers) {
        this.uniqueConsumers = uniqueConsumers;
    }

    public String getMyReferralCode() {
        return myReferralCode;
    }

    public void setMyReferralCode(String myReferralCode) {
        this.myReferralCode = myReferralCode;
    }

    public String getPromotionalMessage() {
        return promotionalMessage;
    }

    public void setPromotionalMessage(String promotionalMessage) {
        this.promotionalMessage = promotionalMessage;
    }

    public List<DigitalKitModel> getDigitalKit() {
        return digitalKit;
    }

    public void setDigitalKit(List<DigitalKitModel> digitalKit) {
        this.digitalKit = digitalKit;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public Integer getNoOfOpenServiceRequest() {
        return noOfOpenServiceRequest;
    }

    public void setNoOfOpenServiceRequest(Integer noOfOpenServiceRequest) {
        this.noOfOpenServiceRequest = noOfOpenServiceRequest;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public AddressModel getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(AddressModel businessAddress) {
        this.businessAddress = businessAddress;
    }

    public DocumentModel getBusinessLogo() {
        return businessLogo;
    }

    public void setBusinessLogo(DocumentModel businessLogo) {
        this.businessLogo = businessLogo;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public List<TaxConfigModel> getTaxConfig() {
        return taxConfig;
    }

    public void setTaxConfig(List<TaxConfigModel> taxConfig) {
        this.taxConfig = taxConfig;
    }

    public Double getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(Double billAmount) {
        this.billAmount = billAmount;
    }

    public Long getNextBillingDate() {
        return nextBillingDate;
    }

    public void setNextBillingDate(Long nextBillingDate) {
        this.nextBillingDate = nextBillingDate;
    }

    public List<DocumentModel> getDocModelList() {
        return docModelList;
    }

    public void setDocModelList(List<DocumentModel> docModelList) {
        this.docModelList = docModelList;
    }

    public HashMap<Integer, DocumentModel> getDocumentModelHashMap() {
        return documentModelHashMap;
    }

    /**
     * Stores the given map reference. Later changes to that map show up through
     * getDocumentModelHashMap.
     */
    public void setDocumentModelHashMap(HashMap<Integer, DocumentModel> documentModelHashMap) {
        this.documentModelHashMap = documentModelHashMap;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }
}
