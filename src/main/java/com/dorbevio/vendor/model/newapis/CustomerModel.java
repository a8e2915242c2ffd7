/*
 * A mutable bean carrying an organisation's registration details, its first user's contact data,
 * helpdesk contacts, documents, addresses, time zones, a plan code and an interval. Every getter
 * returns exactly what its setter stored, with nothing validated, copied or derived. No field
 * depends on another, so callers must keep related pairs such as a dialling code and its phone
 * number consistent themselves.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with every object
 * field null and allowToShare false.
 */
public class CustomerModel extends MessageModel{

	private String organizationName;
	/**
	 * Boxed, so an unset value is null, and unboxing it to int without a check throws
	 * NullPointerException.
	 */
	private Integer organizationType;
	private String organizationEmail;
	/**
	 * Stored apart from the String phone on the next line, so a full number is the pair of both;
	 * the same split repeats for the user and helpdesk contacts.
	 */
	private Integer isdCode;
	private String organizationPhone;
	private String contactPerson;
	private String taxNumber;
	/**
	 * This single document and the list below are set independently, and nothing keeps one in step
	 * with the other.
	 */
	private DocumentModel documentModel;
	private List<DocumentModel> docModelList;
	private String planCode;
	/**
	 * An Integer rather than a boolean, so it can hold null or any number; nothing restricts it to
	 * two values.
	 */
	private Integer enableProductRegistration;
	private String userEmailId;
	private String userMobileNumber;
	private Integer userIsdCode;
	/**
	 * A Double, so an unset fee is null and arithmetic on it must check first; being floating
	 * point, sums of fees can carry rounding error.
	 */
	private Double platformUsageFee;
	private String helpdeskEmail;
	private String helpdeskMobile;
	private Integer helpdeskIsdCode;
	private String industry;
	private List<AddressModel> address;
	private String userSecurityCode;
	/**
	 * A primitive, so it defaults to false and can never be null; its getter uses the is-prefix
	 * bean form.
	 */
	private boolean allowToShare;
	private List<TimeZoneModel> timeZones;
	private String interval;
	private String intervalUnit;
	
	public List<TimeZoneModel> getTimeZones() {
		return timeZones;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * here; null is accepted.
	 */
	public void setTimeZones(List<TimeZoneModel> timeZones) {
		this.timeZones = timeZones;
	}
	public boolean isAllowToShare() {
		return allowToShare;
	}
	public void setAllowToShare(boolean allowToShare) {
		this.allowToShare = allowToShare;
	}
	public String getUserSecurityCode() {
		return userSecurityCode;
	}
	public void setUserSecurityCode(String userSecurityCode) {
		this.userSecurityCode = userSecurityCode;
	}
	public List<AddressModel> getAddress() {
		return address;
	}
	/**
	 * Like the time zones, the list is stored by reference and may be null.
	 */
	public void setAddress(List<AddressModel> address) {
		this.address = address;
	}
	public Integer getHelpdeskIsdCode() {
		return helpdeskIsdCode;
	}
	public void setHelpdeskIsdCode(Integer helpdeskIsdCode) {
		this.helpdeskIsdCode = helpdeskIsdCode;
	}
	public String getHelpdeskMobile() {
		return helpdeskMobile;
	}
	public void setHelpdeskMobile(String helpdeskMobile) {
		this.helpdeskMobile = helpdeskMobile;
	}
	public String getHelpdeskEmail() {
		return helpdeskEmail;
	}
	public void setHelpdeskEmail(String helpdeskEmail) {
		this.helpdeskEmail = helpdeskEmail;
	}
	public String getIndustry() {
		return industry;
	}
	public void setIndustry(String industry) {
		this.industry = industry;
	}
	public Integer getEnableProductRegistration() {
		return enableProductRegistration;
	}
	public void setEnableProductRegistration(Integer enableProductRegistration) {
		this.enableProductRegistration = enableProductRegistration;
	}
	public String getUserMobileNumber() {
		return userMobileNumber;
	}
	public void setUserMobileNumber(String userMobileNumber) {
		this.userMobileNumber = userMobileNumber;
	}
	public Integer getUserIsdCode() {
		return userIsdCode;
	}
	public void setUserIsdCode(Integer userIsdCode) {
		this.userIsdCode = userIsdCode;
	}
	public String getUserEmailId() {
		return userEmailId;
	}
	public void setUserEmailId(String userEmailId) {
		this.userEmailId = userEmailId;
	}
	public Double getPlatformUsageFee() {
		return platformUsageFee;
	}
	public void setPlatformUsageFee(Double platformUsageFee) {
		this.platformUsageFee = platformUsageFee;
	}
	public String getOrganizationName() {
		return organizationName;
	}
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}
	public Integer getOrganizationType() {
		return organizationType;
	}
	public void setOrganizationType(Integer organizationType) {
		this.organizationType = organizationType;
	}
	public String getOrganizationEmail() {
		return organizationEmail;
	}
	public void setOrganizationEmail(String organizationEmail) {
		this.organizationEmail = organizationEmail;
	}
	public Integer getIsdCode() {
		return isdCode;
	}
	public void setIsdCode(Integer isdCode) {
		this.isdCode = isdCode;
	}
	public String getOrganizationPhone() {
		return organizationPhone;
	}
	public void setOrganizationPhone(String organizationPhone) {
		this.organizationPhone = organizationPhone;
	}
	public String getContactPerson() {
		return contactPerson;
	}
	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}
	public String getTaxNumber() {
		return taxNumber;
	}
	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}
	
	public DocumentModel getDocumentModel() {
		return documentModel;
	}
	public void setDocumentModel(DocumentModel documentModel) {
		this.documentModel = documentModel;
	}
	public List<DocumentModel> getDocModelList() {
		return docModelList;
	}
	public void setDocModelList(List<DocumentModel> docModelList) {
		this.docModelList = docModelList;
	}
	public String getPlanCode() {
		return planCode;
	}
	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}
	public String getInterval() {
		return interval;
	}
	public void setInterval(String interval) {
		this.interval = interval;
	}
	public String getIntervalUnit() {
		return intervalUnit;
	}
	public void setIntervalUnit(String intervalUnit) {
		this.intervalUnit = intervalUnit;
	}
	
	
}
