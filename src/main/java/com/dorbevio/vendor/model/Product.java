/*
 * Describes a product record: type and category ids, model number, description, manufacturer,
 * seller, serial number, purchase date, location, warranty period, attached documents and an
 * invoice number. It extends BaseModel and replaces the seller accessors with its own. Several
 * getters turn a null field into 0 or "", while toString prints the raw fields, so a value can
 * show as null there even though its getter returns 0.
 */
package com.dorbevio.vendor.model;

import java.util.ArrayList;
import java.util.List;

public class Product extends BaseModel {
	private String digitalKitCode;
	private Long productTypeId;
	private Long productCatagoryId;
	private String productModelNumber;
	private String productDescription;
	private Long manufacturerId;
	private String manufacturerName;
	/**
	 * These fields hide BaseModel's private seller fields, and the accessors below override
	 * BaseModel's, so a Product reads and writes only these copies.
	 */
	private String sellerCode;
	private String sellerName;
	private String productSerialNumber;
	private Long purchaseDate;
	private Long locationAddressId;
	private String locationAddress;
	private Integer warrantyPeriod;
	/**
	 * Starts as an empty list, so getDocuments returns a list rather than null unless
	 * setDocuments(null) is called.
	 */
	private List<Document> documents = new ArrayList<Document>();
	private String invoiceNo;

	public String getDigitalKitCode() {
		return digitalKitCode;
	}

	public void setDigitalKitCode(String digitalKitCode) {
		this.digitalKitCode = digitalKitCode;
	}

	public Long getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(Long productTypeId) {
		this.productTypeId = productTypeId;
	}

	public Long getProductCatagoryId() {
		return productCatagoryId;
	}

	public void setProductCatagoryId(Long productCatagoryId) {
		this.productCatagoryId = productCatagoryId;
	}

	public String getProductModelNumber() {
		return productModelNumber;
	}

	public void setProductModelNumber(String productModelNumber) {
		this.productModelNumber = productModelNumber;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	/**
	 * Returns 0 when no manufacturer id was set, so callers cannot tell an unset id from a real id
	 * of 0.
	 */
	public Long getManufacturerId() {
		return this.manufacturerId == null ?  0L : this.manufacturerId;
	}

	public void setManufacturerId(Long manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	/**
	 * Returns "" for a null seller code and overrides BaseModel.getSellerCode.
	 */
	public String getSellerCode() {
		return this.sellerCode == null ? "" : this.sellerCode;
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

	public String getProductSerialNumber() {
		return productSerialNumber;
	}

	public void setProductSerialNumber(String productSerialNumber) {
		this.productSerialNumber = productSerialNumber;
	}

	/**
	 * Returns 0 for an unset purchase date.
	 */
	public Long getPurchaseDate() {
		return this.purchaseDate == null ? 0L : this.purchaseDate;
	}

	public void setPurchaseDate(Long purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	/**
	 * Returns 0 for an unset location id.
	 */
	public Long getLocationAddressId() {
		return this.locationAddressId== null ? 0L : this.locationAddressId;
	}

	public void setLocationAddressId(Long locationAddressId) {
		this.locationAddressId = locationAddressId;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	/**
	 * Returns 0 for an unset warranty period, so the auto-unboxing of the result cannot throw.
	 */
	public Integer getWarrantyPeriod() {
		return this.warrantyPeriod == null ? 0 : this.warrantyPeriod ;
	}

	public void setWarrantyPeriod(Integer warrantyPeriod) {
		this.warrantyPeriod = warrantyPeriod;
	}

	/**
	 * Returns the stored list itself, so documents added by a caller become part of this product.
	 */
	public List<Document> getDocuments() {
		return documents;
	}

	public void setDocuments(List<Document> documents) {
		this.documents = documents;
	}
	
	
   public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	
	/**
	 * Prints the raw fields rather than the defaulted getter values, then appends the superclass's
	 * toString output.
	 */
	@Override
	public String toString() {
		return "Product{" +
				"digitalKitCode='" + digitalKitCode + '\'' +
				", productTypeId=" + productTypeId +
				", productCatagoryId=" + productCatagoryId +
				", productModelNumber='" + productModelNumber + '\'' +
				", productDescription='" + productDescription + '\'' +
				", manufacturerId=" + manufacturerId +
				", manufacturerName='" + manufacturerName + '\'' +
				", sellerCode=" + sellerCode +
				", sellerName='" + sellerName + '\'' +
				", productSerialNumber='" + productSerialNumber + '\'' +
				", purchaseDate=" + purchaseDate +
				", locationAddressId=" + locationAddressId +
				", locationAddress='" + locationAddress + '\'' +
				", warrantyPeriod=" + warrantyPeriod +
				", documents=" + documents +
				", invoiceNo='" + invoiceNo + '\'' +
				"} " + super.toString();
	}
}
