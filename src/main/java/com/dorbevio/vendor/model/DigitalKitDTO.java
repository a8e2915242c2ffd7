/*
 * Carries one digital kit: product identity, purchase and warranty values, customer contact
 * details, amount and tax, help-desk contacts and an attached list of Document objects. It extends
 * BaseModel, so each kit also carries the request metadata and object map defined there. Every
 * getter returns its field unchanged, so any value that was never set comes back as null.
 */
package com.dorbevio.vendor.model;

import java.util.List;

public class DigitalKitDTO extends BaseModel {

	/**
	 * Declares no members, so it can only be referred to as a type.
	 */
	public interface CheckIssueDk{  } 
	
	private String digitalKitCode;
	private String productSerialNumber;
	private String modelNumber;
	private String productName;
	private Long productTypeId;
	private Long productCategoryId;
	/**
	 * Stored as a Long without a default, unlike Product.getPurchaseDate, which returns 0 for
	 * null.
	 */
	private Long purchaseDate; 
	private String dkDisplayImageURL;
	private Long warrantyExpiryDate;
	private String zipFileContent;
	/**
	 * Its name starts with a capital letter, so the setter assigns to it without this.
	 */
	private Integer DigitalKitStatus;
	private String manufacturer;
	private String customerName;
	/**
	 * Kept apart from the inherited mobileNumber and emailId, so setting one does not fill in the
	 * other.
	 */
	private String customerMobileNumber;
	private String customerEmail;
	private Double amount;
	private Double tax;
	private String createdBy;
	/**
	 * Starts as null, unlike Product, which begins with an empty list; check for null before
	 * iterating it.
	 */
	private List<Document> documentDTOs;
	private String helpDeskEmail;
	private String helpDeskPhone;
	/**
	 * Nothing here ties this id to the manufacturer name string; each is set on its own.
	 */
	private Long manufacturerId;
	private Integer warrantyPeriod;
	
	
	public String getDigitalKitCode() {
		return digitalKitCode;
	}
	public String getProductSerialNumber() {
		return productSerialNumber;
	}
	public String getModelNumber() {
		return modelNumber;
	}
	public String getProductName() {
		return productName;
	}
	public Long getProductTypeId() {
		return productTypeId;
	}
	public Long getProductCategoryId() {
		return productCategoryId;
	}
	public Long getPurchaseDate() {
		return purchaseDate;
	}
	public String getDkDisplayImageURL() {
		return dkDisplayImageURL;
	}
	public Long getWarrantyExpiryDate() {
		return warrantyExpiryDate;
	}
	public String getZipFileContent() {
		return zipFileContent;
	}
	/**
	 * Returns the capitalized DigitalKitStatus field.
	 */
	public Integer getDigitalKitStatus() {
		return DigitalKitStatus;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setDigitalKitCode(String digitalKitCode) {
		this.digitalKitCode = digitalKitCode;
	}
	public void setProductSerialNumber(String productSerialNumber) {
		this.productSerialNumber = productSerialNumber;
	}
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductTypeId(Long productTypeId) {
		this.productTypeId = productTypeId;
	}
	public void setProductCategoryId(Long productCategoryId) {
		this.productCategoryId = productCategoryId;
	}
	public void setPurchaseDate(Long purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
	public void setDkDisplayImageURL(String dkDisplayImageURL) {
		this.dkDisplayImageURL = dkDisplayImageURL;
	}
	public void setWarrantyExpiryDate(Long warrantyExpiryDate) {
		this.warrantyExpiryDate = warrantyExpiryDate;
	}
	public void setZipFileContent(String zipFileContent) {
		this.zipFileContent = zipFileContent;
	}
	/**
	 * The parameter name differs in case from the field, so this assignment reaches the field
	 * without this.
	 */
	public void setDigitalKitStatus(Integer digitalKitStatus) {
		DigitalKitStatus = digitalKitStatus;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public Long getManufacturerId() {
		return manufacturerId;
	}
	public void setManufacturerId(
			Long manufacturerId) {
		this.manufacturerId = manufacturerId;
	}
	public Integer getWarrantyPeriod() {
		return warrantyPeriod;
	}
	public void setWarrantyPeriod(Integer warrantyPeriod) {
		this.warrantyPeriod = warrantyPeriod;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerMobileNumber() {
		return customerMobileNumber;
	}
	public void setCustomerMobileNumber(String customerMobileNumber) {
		this.customerMobileNumber = customerMobileNumber;
	}
	public String getCustomerEmail() {
		return customerEmail;
	}
	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}
	/**
	 * Amount and tax are separate Doubles, and nothing here combines them into a total.
	 */
	public Double getAmount() {
		return amount;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public Double getTax() {
		return tax;
	}
	public void setTax(Double tax) {
		this.tax = tax;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show in this object.
	 */
	public List<Document> getDocumentDTOs() {
		return documentDTOs;
	}
	public void setDocumentDTOs(List<Document> documentDTOs) {
		this.documentDTOs = documentDTOs;
	}
	/**
	 * The help-desk email and phone are plain strings with no format checks here.
	 */
	public String getHelpDeskEmail() {
		return helpDeskEmail;
	}
	public void setHelpDeskEmail(String helpDeskEmail) {
		this.helpDeskEmail = helpDeskEmail;
	}
	public String getHelpDeskPhone() {
		return helpDeskPhone;
	}
	public void setHelpDeskPhone(String helpDeskPhone) {
		this.helpDeskPhone = helpDeskPhone;
	}
	
	
	
	
	
}
