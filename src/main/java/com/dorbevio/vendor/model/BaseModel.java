/*
 * Carries the common request and response data that the other models inherit: caller, device and
 * locale details, seller and user identity, paging settings, a status code with message text, a
 * failure flag, raw bytes and a name-keyed map of extra objects. It holds no logic beyond plain
 * accessors, except a zero-based page helper and the map helpers. Some accessor names do not match
 * their fields, so check the field each one touches before renaming anything.
 */
package com.dorbevio.vendor.model;

import java.util.HashMap;
import java.util.Map;

public class BaseModel extends RequestModel {
	/**
	 * Read and written by getRequestType/setRequestType and the Integer constructor; it is kept
	 * separate from the requestType field further down.
	 */
	private int serviceRequestType;
	private String applicationId;
	private String mobileNumber;
	private String emailId;
	private String sourceType;
	private Integer 	appType;
	/**
	 * Exposed as getStatus/setStatus rather than under its own name.
	 */
	private Integer 	responseStatus;
	private String		messageDescription;
	private String defaultLocale;
	private String versionNumber;
	private String deviceManufacturer;
	private String deviceModel;
	private String userCode;
	private boolean serverpkwrapkeyrequired;
	
	public boolean isserverpkwrapkeyrequired() {
		return serverpkwrapkeyrequired;
	}
	public void setserverpkwrapkeyrequired(boolean serverpkwrapkeyrequired) {
		this.serverpkwrapkeyrequired = serverpkwrapkeyrequired;
	}
	
	/**
	 * Exposed only through getCustomerRequestType/setCustomerRequestType, so it never shares a
	 * value with serviceRequestType.
	 */
	private Integer requestType;
	private String customerCode;
	private String registrationId;
	
	private Integer pageNumber;
	private boolean paginationRequired;
	private Integer totalSize;
	
	private boolean isSuperUser;
	private Long sellerId;
	private String sellerName;
	private Integer reportType;
	
	private String sellerCode;
	
	/**
	 * Each instance starts with its own empty HashMap, so addDto works on a new object without
	 * setup.
	 */
	private Map<String, Object> dtoMap =  new HashMap<String, Object>();;
	
	private boolean isRequestFailed;
	private String message;
	
	private String isdCode;
	
	/**
	 * Holds the array reference that is passed in; the getter and setter do not copy it, so
	 * changes to that array show here.
	 */
	private byte[] byteArrayRawData;
	

	/**
	 * Declares no members, so it can serve only as a type that other code refers to.
	 */
	public interface CheckRegisterDeviceId{  } 
	/**
	 * Returns serviceRequestType, not the requestType field; for example, setRequestType(3)
	 * followed by getCustomerRequestType() still returns whatever requestType held before.
	 */
	public int getRequestType() {
		return serviceRequestType;
	}
	public void setRequestType(int serviceRequestType) {
		this.serviceRequestType = serviceRequestType;
	}
	/**
	 * The Integer argument is unboxed into the int field, so passing null throws a
	 * NullPointerException.
	 */
	public BaseModel(Integer serviceRequestType){
		this.serviceRequestType = serviceRequestType;
	}
	public BaseModel() { 
	}
	public String getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public Integer getAppType() {
		return appType;
	}
	public void setAppType(Integer appType) {
		this.appType = appType;
	}
	/**
	 * Reads the responseStatus field.
	 */
	public Integer getStatus() {
		return responseStatus;
	}
	public void setStatus(Integer status) {
		this.responseStatus = status;
	}
	public String getMessageDescription() {
		return messageDescription;
	}
	public void setMessageDescription(String messageDescription) {
		this.messageDescription = messageDescription;
	}
	public String getDefaultLocale() {
		return defaultLocale;
	}
	public void setDefaultLocale(String defaultLocale) {
		this.defaultLocale = defaultLocale;
	}
	public String getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}
	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	/**
	 * This is the only getter for requestType; getRequestType reads a different field.
	 */
	public Integer getCustomerRequestType() {
		return requestType;
	}
	public void setCustomerRequestType(Integer requestType) {
		this.requestType = requestType;
	}
	public String getCustomerCode() {
		return customerCode;
	}
	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}
	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	public Integer getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public boolean isPaginationRequired() {
		return paginationRequired;
	}
	public void setPaginationRequired(boolean paginationRequired) {
		this.paginationRequired = paginationRequired;
	}
	public Integer getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(Integer totalSize) {
		this.totalSize = totalSize;
	}
	/**
	 * Turns the one-based pageNumber into a zero-based index: page 1 gives 0 and page 4 gives 3.
	 * pageNumber is unboxed here, so a null value throws a NullPointerException.
	 */
	public Integer getQueryPageNumber(){
		return (pageNumber-1);
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	/**
	 * The field and the getter share the name isSuperUser; the setter takes the plain name
	 * superUser.
	 */
	public boolean isSuperUser() {
		return isSuperUser;
	}
	public void setSuperUser(boolean superUser) {
		isSuperUser = superUser;
	}
	public Long getSellerId() {
		return sellerId;
	}
	public String getSellerName() {
		return sellerName;
	}
	public void setSellerId(Long sellerId) {
		this.sellerId = sellerId;
	}
	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}
	public Integer getReportType() {
		return reportType;
	}
	public void setReportType(Integer reportType) {
		this.reportType = reportType;
	}
	public String getSellerCode() {
		return sellerCode;
	}
	public void setSellerCode(String sellerCode) {
		this.sellerCode = sellerCode;
	}
	
	public boolean isRequestFailed() {
		return isRequestFailed;
	}
	public String getMessage() {
		return message;
	}
	public void setRequestFailed(boolean requestFailed) {
		this.isRequestFailed = requestFailed;
	}
	public String getIsdCode() {
		return isdCode;
	}
	public void setIsdCode(String isdCode) {
		this.isdCode = isdCode;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Goes through getDtoMap, so a subclass that overrides that getter changes where entries are
	 * stored. A repeated name replaces the earlier object.
	 */
	public void addDto(String dtoName, Object dto) {
		getDtoMap().put(dtoName, dto);
	}

	/**
	 * Returns null when no object was added under the name.
	 */
	public Object getDto(String dtoName) {
		return getDtoMap().get(dtoName);
	}

	public Map<String, Object> getDtoMap() {
		return dtoMap;
	}

	/**
	 * Replaces the whole map; after setting null, addDto and getDto throw a NullPointerException.
	 */
	public void setDtoMap(Map<String, Object> dtoMap) {
		this.dtoMap = dtoMap;
	}
	public byte[] getByteArrayRawData() {
		return byteArrayRawData;
	}
	public void setByteArrayRawData(byte[] rawData) {
		this.byteArrayRawData = rawData;
	}
}
