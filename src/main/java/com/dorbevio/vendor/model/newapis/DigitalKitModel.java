/*
 * Holds one digital kit record: the kit's code and status, the product it covers with its
 * category, sub-category and manufacturer given both as names and guids, purchase and warranty
 * figures, price, consumer contact details, and nested user, product, invoice, document and
 * additional-info objects. Every accessor only reads or writes its own field, so no value is
 * derived, checked or kept in step with another here, and callers must set related pairs such as a
 * name and its guid together. Reference fields store and return the very objects passed, so
 * changes made through a getter's result show in this instance.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class DigitalKitModel extends MessageModel {

    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 8923425844531117734L;

    private String digitalKitCode;
    /**
     * Status as a bare Integer code with no range check; null stands for a status never set, which
     * is distinct from 0.
     */
    private Integer dkStatus;
    private Integer issueByType;
    private String userGuid;
    private String customerLogo;
    private String productGuid;
    private String productName;
    private String productModelNumber;
    private String productCategory;
    private String productCategoryGuid;
    private String productSubCategory;
    private String productSubCategoryGuid;
    private String manufacturerName;
    private String manufacturerGuid;
    private String productSerialNumber;
    /**
     * Purchase date as a Long; the class fixes no unit or time zone, so writers and readers must
     * agree on one.
     */
    private Long purchaseDate;
    /**
     * Warranty length as a bare Integer; the class fixes no unit and never adds it to
     * purchaseDate.
     */
    private Integer warrantyPeriod;
    /**
     * Stored on its own rather than computed from purchaseDate and warrantyPeriod, so a caller
     * that changes either of those must set this too, or the three disagree.
     */
    private Long warrantyExpiryDate;
    /**
     * Nested warranty details, returned as is by getDigitalKitWarrantyModel and null when absent.
     */
    private DigitalKitWarrantyModel digitalKitWarrantyModel;
    /**
     * Amount as a Double paired with currencyCode; floating point cannot hold every decimal
     * fraction exactly, so 0.1 + 0.2 gives 0.30000000000000004, and totals built from these values
     * should be rounded before they are shown.
     */
    private Double amount;
    private String currencyCode;
    private String consumerName;
    private String consumerMobileNumber;
    /**
     * Dialling code kept apart from consumerMobileNumber; nothing here joins the two.
     */
    private String isdCode;
    /**
     * Nested user object; the setter keeps the reference passed, so the caller and this model
     * share one instance.
     */
    private UserModel userModelWithDetails;
    private ProductModel selectedProductModel;
    /**
     * Documents held by reference: setDocumentModel stores the caller's list and getDocumentModel
     * hands back that same list, so adding to either changes both; null is kept as null, not
     * turned into an empty list.
     */
    private List<DocumentModel> documentModel;
    private DigitalKitInvoiceModel digitalKitInvoiceModel;
    /**
     * Additional-info entries returned as stored by their getter; the value may be null, so
     * callers must check before iterating.
     */
    private List<DigitalKitAdditionalInfoModel> digitalKitAdditionalInfoModels;
    private String dkDisplayImageURL;
    private String digitalKitStoredLocation;
    /**
     * Download, issue and last-sync times are Long values with no unit fixed here; null means the
     * value was never set.
     */
    private Long dkDownloadedDate;
    private Long issueDate;
    private Long srLastSyncTime;

    public String getDigitalKitCode() {
        return digitalKitCode;
    }

    public void setDigitalKitCode(String digitalKitCode) {
        this.digitalKitCode = digitalKitCode;
    }

    public Integer getDkStatus() {
        return dkStatus;
    }

    public void setDkStatus(Integer dkStatus) {
        this.dkStatus = dkStatus;
    }

    public Integer getIssueByType() {
        return issueByType;
    }

    public void setIssueByType(Integer issueByType) {
        this.issueByType = issueByType;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getCustomerLogo() {
        return customerLogo;
    }

    public void setCustomerLogo(String customerLogo) {
        this.customerLogo = customerLogo;
    }

    public String getProductGuid() {
        return productGuid;
    }

    public void setProductGuid(String productGuid) {
        this.productGuid = productGuid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductModelNumber() {
        return productModelNumber;
    }

    public void setProductModelNumber(String productModelNumber) {
        this.productModelNumber = productModelNumber;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getProductCategoryGuid() {
        return productCategoryGuid;
    }

    public void setProductCategoryGuid(String productCategoryGuid) {
        this.productCategoryGuid = productCategoryGuid;
    }

    public String getProductSubCategory() {
        return productSubCategory;
    }

    public void setProductSubCategory(String productSubCategory) {
        this.productSubCategory = productSubCategory;
    }

    public String getProductSubCategoryGuid() {
        return productSubCategoryGuid;
    }

    public void setProductSubCategoryGuid(String productSubCategoryGuid) {
        this.productSubCategoryGuid = productSubCategoryGuid;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getManufacturerGuid() {
        return manufacturerGuid;
    }

    public void setManufacturerGuid(String manufacturerGuid) {
        this.manufacturerGuid = manufacturerGuid;
    }

    public String getProductSerialNumber() {
        return productSerialNumber;
    }

    public void setProductSerialNumber(String productSerialNumber) {
        this.productSerialNumber = productSerialNumber;
    }

    public Long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public Integer getWarrantyPeriod() {
        return warrantyPeriod;
    }

    public void setWarrantyPeriod(Integer warrantyPeriod) {
        this.warrantyPeriod = warrantyPeriod;
    }

    public Long getWarrantyExpiryDate() {
        return warrantyExpiryDate;
    }

    public void setWarrantyExpiryDate(Long warrantyExpiryDate) {
        this.warrantyExpiryDate = warrantyExpiryDate;
    }

    public DigitalKitWarrantyModel getDigitalKitWarrantyModel() {
        return digitalKitWarrantyModel;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerMobileNumber() {
        return consumerMobileNumber;
    }

    public void setConsumerMobileNumber(String consumerMobileNumber) {
        this.consumerMobileNumber = consumerMobileNumber;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }

    public UserModel getUserModelWithDetails() {
        return userModelWithDetails;
    }

    public void setUserModelWithDetails(UserModel userModelWithDetails) {
        this.userModelWithDetails = userModelWithDetails;
    }

    public ProductModel getSelectedProductModel() {
        return selectedProductModel;
    }

    public void setSelectedProductModel(ProductModel selectedProductModel) {
        this.selectedProductModel = selectedProductModel;
    }

    public List<DocumentModel> getDocumentModel() {
        return documentModel;
    }

    public void setDocumentModel(List<DocumentModel> documentModel) {
        this.documentModel = documentModel;
    }

    public DigitalKitInvoiceModel getDigitalKitInvoiceModel() {
        return digitalKitInvoiceModel;
    }

    public void setDigitalKitInvoiceModel(DigitalKitInvoiceModel digitalKitInvoiceModel) {
        this.digitalKitInvoiceModel = digitalKitInvoiceModel;
    }

    public List<DigitalKitAdditionalInfoModel> getDigitalKitAdditionalInfoModels() {
        return digitalKitAdditionalInfoModels;
    }

    public String getDkDisplayImageURL() {
        return dkDisplayImageURL;
    }

    public void setDkDisplayImageURL(String dkDisplayImageURL) {
        this.dkDisplayImageURL = dkDisplayImageURL;
    }

    public void setDigitalKitStoredLocation(String digitalKitStoredLocation) {
        this.digitalKitStoredLocation = digitalKitStoredLocation;
    }

    public void setDkDownloadedDate(Long dkDownloadedDate) {
        this.dkDownloadedDate = dkDownloadedDate;
    }

    public void setIssueDate(Long issueDate) {
        this.issueDate = issueDate;
    }

    public void setSrLastSyncTime(Long srLastSyncTime) {
        this.srLastSyncTime = srLastSyncTime;
    }
}
