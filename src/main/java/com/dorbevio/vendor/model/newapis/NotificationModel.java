/*
 * Carries one notification as a flat bean: display text and image, action and status codes, offer
 * data such as coupon, discount, currency, brand and expiry, and a long run of PK_-prefixed string
 * and object fields. Every field is an object type, so each is null until set and null means
 * absent; no method checks or derives a value. Nested values are held by reference: DocumentModel
 * for images and logos, MenuBuilderModel for a menu, and PushParamsMapModel lists for params and
 * feedback. It builds on MessageModel, and toString gives a one-line text dump.
 */
package com.dorbevio.vendor.model.newapis;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class NotificationModel extends MessageModel {

	private static final long serialVersionUID = -8625699012520594874L;

	private String title;
	private String message;
	private String image;
	private String messageDescription;
	private String notificationCode;

	/**
	 * Integer codes such as persistanceType, actionType and notificationStatus are stored as
	 * given; their meanings are not defined in this class, and unboxing a null one into int throws
	 * NullPointerException.
	 */
	private Integer persistanceType;

	private Integer actionType;
	private String action;
	private String digitalKitCode;
	private String digitalKitId;
	private Integer notificationStatus;
	private String couponCode;
	/**
	 * expiryDate and notificationCreatedDate are Long values with no unit stated in this class, so
	 * producers and readers must share one convention.
	 */
	private Long expiryDate;
	private String brandName;
	private String brandLogo;
	private Long notificationCreatedDate;
	/**
	 * discountValue and discountType are set independently; nothing here ties them, so a value can
	 * exist with no type or the reverse.
	 */
	private Double discountValue;
	private Integer discountType;
	private String currencyCode;
	/**
	 * Gson's SerializedName pins this field's JSON key to params even when the Gson instance uses
	 * a naming policy that renames other fields.
	 */
	@SerializedName("params")
	private List<PushParamsMapModel> params;

	/**
	 * The PK_ fields keep upper-case names, so a reflective field serializer such as Gson with
	 * default naming writes keys like PK_DOC_ID, and bean introspection of getPK_DOC_ID also
	 * yields PK_DOC_ID because its first two letters are capitals.
	 */
	private String PK_DOC_ID;
	private String PK_SRN;
	private String PK_INV_NO;
	private String PK_INV_LINK;
	private String PK_INV_NAME;
	private String PK_INV_ID;
	private String PK_PROD_MODEL;
	private String PK_PROD_SUB_CATEGORY;
	private String PK_MANU_ID;
	/**
	 * RecurrenceIndex is the only field in this run with a capitalized camel name, which makes
	 * field-based and getter-based key mappings differ for it.
	 */
	private Integer RecurrenceIndex;

	private String PK_ORDER_ID;
	private String PK_ITEM_NAME;
	private String PK_PURCHASE_TYPE;
	private String PK_IMG_URL;
	private String PK_CURRENT_STATUS;
	private String PK_RESP_MSG;
	private String PK_ORDER_GUID;
	private String PK_TENANT_ID;
	
	private String PK_MANUFACTURER;
	private DocumentModel PK_PROD_IMG;
	private String PK_MODEL;
	private String PK_PSC;
	private String PK_PC;
	/**
	 * A whole MenuBuilderModel is nested by reference, lists and map included, so changes made
	 * through either holder are seen by the other.
	 */
	private MenuBuilderModel PK_MENU;
	
	/**
	 * Raw List types: element types are not checked at compile time, and callers must cast each
	 * element they read.
	 */
	private List PK_HELPDESK_MOBILE;
	private List PK_HELPDESK_EMAIL;
	private DocumentModel PK_CUSTOMER_LOGO;
	private Map<String,String> PK_IND_TEMPLATE;

	/*
	 * Feedback related Fields
	 * 
	 */
	private List<PushParamsMapModel> feedbackModelList;

	/**
	 * Keeping the no-argument constructor explicit means adding another constructor later will not
	 * remove the no-argument form.
	 */
	public NotificationModel() {
		super();
	}

	/**
	 * From here on each getter returns the stored reference and each setter overwrites it without
	 * any check, so passing null clears a field.
	 */
	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public Double getDiscountValue() {
		return discountValue;
	}

	public void setDiscountValue(Double discountValue) {
		this.discountValue = discountValue;
	}

	public Integer getDiscountType() {
		return discountType;
	}

	public void setDiscountType(Integer discountType) {
		this.discountType = discountType;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * Returns the stored list itself, so adding or removing items changes this notification's
	 * params.
	 */
	public List<PushParamsMapModel> getParams() {
		return params;
	}

	public void setParams(List<PushParamsMapModel> params) {
		this.params = params;
	}

	public DocumentModel getPK_PROD_IMG() {
		return PK_PROD_IMG;
	}

	public void setPK_PROD_IMG(DocumentModel pK_PROD_IMG) {
		PK_PROD_IMG = pK_PROD_IMG;
	}

	public MenuBuilderModel getPK_MENU() {
		return PK_MENU;
	}

	public void setPK_MENU(MenuBuilderModel pK_MENU) {
		PK_MENU = pK_MENU;
	}

	/**
	 * feedbackModelList shares the PushParamsMapModel element type with params but is a separate
	 * list; setting one leaves the other untouched.
	 */
	public List<PushParamsMapModel> getFeedbackModelList() {
		return feedbackModelList;
	}

	public void setFeedbackModelList(List<PushParamsMapModel> feedbackModelList) {
		this.feedbackModelList = feedbackModelList;
	}

	public Long getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Long expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public void setBrandLogo(String brandLogo) {
		this.brandLogo = brandLogo;
	}

	public Long getNotificationCreatedDate() {
		return notificationCreatedDate;
	}

	public void setNotificationCreatedDate(Long notificationCreatedDate) {
		this.notificationCreatedDate = notificationCreatedDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMessageDescription() {
		return messageDescription;
	}

	public void setMessageDescription(String messageDescription) {
		this.messageDescription = messageDescription;
	}

	public String getNotificationCode() {
		return notificationCode;
	}

	public void setNotificationCode(String notificationCode) {
		this.notificationCode = notificationCode;
	}

	public Integer getPersistanceType() {
		return persistanceType;
	}

	public void setPersistanceType(Integer persistanceType) {
		this.persistanceType = persistanceType;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDigitalKitCode() {
		return digitalKitCode;
	}

	public void setDigitalKitCode(String digitalKitCode) {
		this.digitalKitCode = digitalKitCode;
	}

	public Integer getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(Integer notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	public String getDigitalKitId() {
		return digitalKitId;
	}

	public void setDigitalKitId(String digitalKitId) {
		this.digitalKitId = digitalKitId;
	}

	public String getPK_DOC_ID() {
		return PK_DOC_ID;
	}

	/**
	 * The parameter differs from the field only in case, pK_DOC_ID against PK_DOC_ID, so the bare
	 * assignment reaches the field without this; every PK_ setter follows the same pattern.
	 */
	public void setPK_DOC_ID(String pK_DOC_ID) {
		PK_DOC_ID = pK_DOC_ID;
	}

	public String getPK_SRN() {
		return PK_SRN;
	}

	public void setPK_SRN(String pK_SRN) {
		PK_SRN = pK_SRN;
	}

	public String getPK_INV_NO() {
		return PK_INV_NO;
	}

	public void setPK_INV_NO(String pK_INV_NO) {
		PK_INV_NO = pK_INV_NO;
	}

	public String getPK_INV_LINK() {
		return PK_INV_LINK;
	}

	public void setPK_INV_LINK(String pK_INV_LINK) {
		PK_INV_LINK = pK_INV_LINK;
	}

	public String getPK_INV_NAME() {
		return PK_INV_NAME;
	}

	public void setPK_INV_NAME(String pK_INV_NAME) {
		PK_INV_NAME = pK_INV_NAME;
	}

	public String getPK_INV_ID() {
		return PK_INV_ID;
	}

	public void setPK_INV_ID(String pK_INV_ID) {
		PK_INV_ID = pK_INV_ID;
	}

	public String getPK_PROD_MODEL() {
		return PK_PROD_MODEL;
	}

	public void setPK_PROD_MODEL(String pK_PROD_MODEL) {
		PK_PROD_MODEL = pK_PROD_MODEL;
	}

	public String getPK_PROD_SUB_CATEGORY() {
		return PK_PROD_SUB_CATEGORY;
	}

	public void setPK_PROD_SUB_CATEGORY(String pK_PROD_SUB_CATEGORY) {
		PK_PROD_SUB_CATEGORY = pK_PROD_SUB_CATEGORY;
	}

	public String getPK_MANU_ID() {
		return PK_MANU_ID;
	}

	public void setPK_MANU_ID(String pK_MANU_ID) {
		PK_MANU_ID = pK_MANU_ID;
	}

	/**
	 * Bean introspection turns getRecurrenceIndex into the property recurrenceIndex, while a
	 * field-based serializer uses RecurrenceIndex, so the two mappings disagree on this key.
	 */
	public Integer getRecurrenceIndex() {
		return RecurrenceIndex;
	}

	public void setRecurrenceIndex(Integer recurrenceIndex) {
		RecurrenceIndex = recurrenceIndex;
	}

	public String getPK_ORDER_ID() {
		return PK_ORDER_ID;
	}

	public void setPK_ORDER_ID(String pK_ORDER_ID) {
		PK_ORDER_ID = pK_ORDER_ID;
	}

	public String getPK_ITEM_NAME() {
		return PK_ITEM_NAME;
	}

	public void setPK_ITEM_NAME(String pK_ITEM_NAME) {
		PK_ITEM_NAME = pK_ITEM_NAME;
	}

	public String getPK_PURCHASE_TYPE() {
		return PK_PURCHASE_TYPE;
	}

	public void setPK_PURCHASE_TYPE(String pK_PURCHASE_TYPE) {
		PK_PURCHASE_TYPE = pK_PURCHASE_TYPE;
	}

	
	public String getPK_IMG_URL() {
		return PK_IMG_URL;
	}

	public void setPK_IMG_URL(String pK_IMG_URL) {
		PK_IMG_URL = pK_IMG_URL;
	}

	public String getPK_CURRENT_STATUS() {
		return PK_CURRENT_STATUS;
	}

	public void setPK_CURRENT_STATUS(String pK_CURRENT_STATUS) {
		PK_CURRENT_STATUS = pK_CURRENT_STATUS;
	}

	public String getPK_RESP_MSG() {
		return PK_RESP_MSG;
	}

	public void setPK_RESP_MSG(String pK_RESP_MSG) {
		PK_RESP_MSG = pK_RESP_MSG;
	}
	
	public String getPK_ORDER_GUID() {
		return PK_ORDER_GUID;
	}

	public void setPK_ORDER_GUID(String pK_ORDER_GUID) {
		PK_ORDER_GUID = pK_ORDER_GUID;
	}
	
	public String getPK_TENANT_ID() {
		return PK_TENANT_ID;
	}

	public void setPK_TENANT_ID(String pK_TENANT_ID) {
		PK_TENANT_ID = pK_TENANT_ID;
	}

	public String getPK_MANUFACTURER() {
		return PK_MANUFACTURER;
	}

	public void setPK_MANUFACTURER(String pK_MANUFACTURER) {
		PK_MANUFACTURER = pK_MANUFACTURER;
	}

	public String getPK_MODEL() {
		return PK_MODEL;
	}

	public void setPK_MODEL(String pK_MODEL) {
		PK_MODEL = pK_MODEL;
	}

	public String getPK_PSC() {
		return PK_PSC;
	}

	public void setPK_PSC(String pK_PSC) {
		PK_PSC = pK_PSC;
	}

	public String getPK_PC() {
		return PK_PC;
	}

	public void setPK_PC(String pK_PC) {
		PK_PC = pK_PC;
	}

	/**
	 * Builds one string by concatenation in a fixed field order; concatenation prints null fields
	 * as null, and nested objects such as PK_PROD_IMG, PK_MENU, params and feedbackModelList use
	 * their own toString. couponCode, discountValue, discountType, currencyCode, the fields from
	 * PK_ORDER_ID to PK_ORDER_GUID, both helpdesk lists, PK_CUSTOMER_LOGO and PK_IND_TEMPLATE are
	 * not included, so a new field appears only if appended here by hand.
	 */
	@Override
	public String toString() {
		return "NotificationModel{" + "title='" + title + '\'' + ", message='" + message + '\'' + ", image='" + image
				+ '\'' + ", messageDescription='" + messageDescription + '\'' + ", notificationCode='"
				+ notificationCode + '\'' + ", persistanceType=" + persistanceType + ", actionType=" + actionType
				+ ", action='" + action + '\'' + ", digitalKitCode='" + digitalKitCode + '\'' + ", digitalKitId='"
				+ digitalKitId + '\'' + ", notificationStatus=" + notificationStatus + ", expiryDate=" + expiryDate
				+ ", brandName='" + brandName + '\'' + ", brandLogo='" + brandLogo + '\''
				+ ", notificationCreatedDate=" + notificationCreatedDate + ", params=" + params + ", PK_DOC_ID='"
				+ PK_DOC_ID + '\'' + ", PK_SRN='" + PK_SRN + '\'' + ", PK_INV_NO='" + PK_INV_NO + '\''
				+ ", PK_INV_LINK='" + PK_INV_LINK + '\'' + ", PK_INV_NAME='" + PK_INV_NAME + '\'' + ", PK_INV_ID='"
				+ PK_INV_ID + '\'' + ", PK_PROD_MODEL='" + PK_PROD_MODEL + '\'' + ", PK_PROD_SUB_CATEGORY='"
				+ PK_PROD_SUB_CATEGORY + '\'' + ", PK_MANU_ID='" + PK_MANU_ID + '\'' + ", PK_TENANT_ID='"
				+ PK_TENANT_ID + '\'' + ", PK_MANUFACTURER='" + PK_MANUFACTURER + '\'' + ", PK_PROD_IMG='"
				+ PK_PROD_IMG + '\'' + ", PK_MODEL='" + PK_MODEL + '\'' + ", PK_PSC='" + PK_PSC + '\'' + ", PK_PC='"
				+ PK_PC + '\'' + ", PK_MENU='" + PK_MENU + '\'' + ", RecurrenceIndex=" + RecurrenceIndex
				+ ", feedbackModelList=" + feedbackModelList + '}';
	}

	/**
	 * The setter stores the caller's list without copying it, so later changes made by the caller
	 * show through this getter.
	 */
	public List getPK_HELPDESK_MOBILE() {
		return PK_HELPDESK_MOBILE;
	}

	public void setPK_HELPDESK_MOBILE(List pK_HELPDESK_MOBILE) {
		PK_HELPDESK_MOBILE = pK_HELPDESK_MOBILE;
	}

	public List getPK_HELPDESK_EMAIL() {
		return PK_HELPDESK_EMAIL;
	}

	public void setPK_HELPDESK_EMAIL(List pK_HELPDESK_EMAIL) {
		PK_HELPDESK_EMAIL = pK_HELPDESK_EMAIL;
	}

	public DocumentModel getPK_CUSTOMER_LOGO() {
		return PK_CUSTOMER_LOGO;
	}

	public void setPK_CUSTOMER_LOGO(DocumentModel pK_CUSTOMER_LOGO) {
		PK_CUSTOMER_LOGO = pK_CUSTOMER_LOGO;
	}

	/**
	 * Returns the stored map itself; callers can add entries, and null means no template map was
	 * set.
	 */
	public Map<String,String> getPK_IND_TEMPLATE() {
		return PK_IND_TEMPLATE;
	}

	public void setPK_IND_TEMPLATE(Map<String,String> pK_IND_TEMPLATE) {
		PK_IND_TEMPLATE = pK_IND_TEMPLATE;
	}


}
