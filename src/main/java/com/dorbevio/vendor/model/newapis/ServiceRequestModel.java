/*
 * Holds one service request: its number, status, subject and message, amount, the consumer, the
 * digital kit and product it concerns, the service type and assigned engineer, attached documents,
 * history entries, a service-type menu, and creator and updater details. Every accessor only reads
 * or writes its own field; nothing checks status codes or ties the id fields to their names. Lists
 * are stored and returned by reference.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class ServiceRequestModel extends MessageModel {

    private static final long serialVersionUID = 714623600589190434L;

    private String srn;
    /**
     * Status as an Integer code, separate from the srhStatus of each history entry; the two are
     * not kept in step here.
     */
    private Integer srStatus;
    private String subject;
    private String message;
    /**
     * Amount as a Double; its currency symbol comes separately through currencyUnicode, which
     * nothing here combines with it.
     */
    private Double amount;
    private String addressId;
    private String consumerGuid;
    private String consumerName;
    private String consumerMobileNumber;
    /**
     * Guid of the digital kit the request concerns, held as a String rather than a nested
     * DigitalKitModel, so only the guid travels with the request; productName and productImageUrl
     * are carried alongside it.
     */
    private String digitalKitGuid;
    private String productName;
    private String productImageUrl;
    private String serviceTypeGuid;
    private String serviceTypeName;
    /**
     * Engineer user id and name are separate fields; setting one does not update the other.
     */
    private String serviceEngineerUserId;
    private String serviceEngineerName;
    /**
     * Attached documents, set by reference through setDocuments; later changes to the caller's
     * list show here.
     */
    private List<DocumentModel> documents;
    /**
     * History entries in the order given; nothing here sorts them or checks their statuses.
     */
    private List<ServiceRequestHistoryModel> serviceRequestHistories;
    /**
     * Menu of service types as ProductServiceConfigModel entries, read only through its getter and
     * null when absent.
     */
    private List<ProductServiceConfigModel> productServiceTypeMenu;
    private String currencyUnicode;
    /**
     * Creator id, name and image are set one by one, so a caller that changes the creator must set
     * all three.
     */
    private String createdBy;
    private String createdByName;
    private String createdByImage;
    private String updatedBy;

    public String getSrn() {
        return srn;
    }

    public void setSrn(String srn) {
        this.srn = srn;
    }

    public Integer getSrStatus() {
        return srStatus;
    }

    public void setSrStatus(Integer srStatus) {
        this.srStatus = srStatus;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getConsumerGuid() {
        return consumerGuid;
    }

    public void setConsumerGuid(String consumerGuid) {
        this.consumerGuid = consumerGuid;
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

    public String getDigitalKitGuid() {
        return digitalKitGuid;
    }

    public void setDigitalKitGuid(String digitalKitGuid) {
        this.digitalKitGuid = digitalKitGuid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public String getServiceTypeGuid() {
        return serviceTypeGuid;
    }

    public void setServiceTypeGuid(String serviceTypeGuid) {
        this.serviceTypeGuid = serviceTypeGuid;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getServiceEngineerUserId() {
        return serviceEngineerUserId;
    }

    public void setServiceEngineerUserId(String serviceEngineerUserId) {
        this.serviceEngineerUserId = serviceEngineerUserId;
    }

    public String getServiceEngineerName() {
        return serviceEngineerName;
    }

    public void setDocuments(List<DocumentModel> documents) {
        this.documents = documents;
    }

    public List<ServiceRequestHistoryModel> getServiceRequestHistories() {
        return serviceRequestHistories;
    }

    public List<ProductServiceConfigModel> getProductServiceTypeMenu() {
        return productServiceTypeMenu;
    }

    public String getCurrencyUnicode() {
        return currencyUnicode;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getCreatedByImage() {
        return createdByImage;
    }

    public void setCreatedByImage(String createdByImage) {
        this.createdByImage = createdByImage;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
