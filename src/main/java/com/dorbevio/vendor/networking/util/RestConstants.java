/*
 * Shared HTTP settings for the networking layer: relative endpoint paths, request header names and
 * a few header values. Path constants begin with a slash and carry no host, so callers join them
 * to a base address; those ending in a slash are prefixes to which an identifier is appended.
 * Several names hold the same string, so editing one constant leaves its twin unchanged.
 */
package com.dorbevio.vendor.networking.util;

public interface RestConstants {

	public static final int DES_KEY_LENGTH = 16;
	
	public static final String TRUST_STORE_PASSWORD = "<trust-store-password>";

	public static final String FIND_USER_ADDRESS = "/user/findUserAddress";

	/**
	 * Same name as the int code ADD_ADDRESS_REQ in RequestTypes but holds a path, as do
	 * ADD_PRODUCT, FIND_USER_BY and others; a class implementing both interfaces gets an
	 * ambiguous-reference compile error on unqualified use.
	 */
	public static final String ADD_ADDRESS_REQ = "/user/addAddress";
	
	/**
	 * Header name and the value below together form the pair Content-Type: application/json.
	 */
	public static final String CONTENT_TYPE_HEADER = "Content-Type";

	public static final String CONTENT_HEADER_VALUE = "application/json";

	/**
	 * Format string for the Authorization value: String.format(REST_AUTHORIZATION_FORMAT, "abc")
	 * gives "Bearer abc".
	 */
	public static final String REST_AUTHORIZATION_FORMAT = "Bearer %s";

	public static final String REST_AUTHORIZATION_ACCESS_TOKEN = "nhanceat";

	public static final String REST_AUTHORIZATION_HEADER = "Authorization";

	public static final String OTP_REQUEST_URL = "/auth/createotp";

	public static final String VALIDATE_OTP = "/auth/validateOtpR1";

	public static final String LOGIN_URL = "/oauth/token";

	public static final String RESET_PASSWORD_REQ_URL = "/auth/resetpassword";

	public static final String CHANGE_PASSWORD_URL = "/auth/changepassword";

	public static final String USER_AGENT_HEADER = "User-Agent";

	/**
	 * Custom header name rather than a standard HTTP one, like the Application-Type,
	 * Application-Version, Device-Id and Trans-Key names below.
	 */
	public static final String JWT_HEADER = "JWTHeader";

	/**
	 * Accept-Charset is a request header listing the charsets the client accepts in the response.
	 */
	public static final String CHARSET_HEADER = "Accept-Charset";
	
	/**
	 * Content-Length counts body bytes, not characters, so a value taken from a string's length
	 * differs for multi-byte text.
	 */
	public static final String CONTENT_LENGTH_HEADER = "Content-Length";

	/**
	 * Trailing slash: appending an id such as 7 gives /sync/outletManager/7 with no extra
	 * separator.
	 */
	public static final String PERFORM_SYNC_MASTER_DATA_URL = "/sync/outletManager/";

	public static final String PERFORM_UPDATE_BUSINESS_PROFILE_DATA_URL = "/sync/outletManagerUpdateProfile/";

	public static final String SYNC_OUTLET_CUSTOMER = "/sync/syncOutletCustomerProfile";

	public static final String ISSUE_DIGITAL_KIT_REQ_URL = "/digitalKit";
	
	public static final String GCM_REGISTRATION_REQ_URL = "/user/deviceRegistration";
	
	/**
	 * Prefix ending in a slash, so FETCH_DKS + 5 produces /digitalKit/customer/5.
	 */
	public static final String FETCH_DKS = "/digitalKit/customer/";
	
	/**
	 * Same string as DOWNLOAD_DIGITAL_KIT further down; changing one leaves the other as is.
	 */
	public static final String UPDATE_OR_DELETE_DIGITAL_KIT = "/digitalKit/";
	
	/**
	 * Ends in a slash, unlike GET_PRODUCT_DETAILS_REQ_URL which is /product with none; appending
	 * 42 here gives /product/42, whereas appending to the other gives /product42.
	 */
	public static final String FETCH_PRODUCT_DETAILS = "/product/";
	
	public static final String FETCH_PREPAID_PLANS = "/plan/getPrepaidPlans";
	
	public static final String SELF_ONBOARD_CUSTOMER = "/customer/selfOnboardOutletCustomer";
	public static final String SIGN_UP_MOBILE_VERIFICATION = "/customer/signUpForOutletMgr";
	
	public static final String ISSUE_DK_VIA_INVOICE_UPLOAD = "/digitalKit/uploadInvoiceScanCopy";
	
	public static final String PURCHASE_LOG = "/purchase/purchaseLog";
	
	public static final String FETCH_PAYMENT_LINK = "/paymentPG/getPaymentLink";
	
	public static final String GET_TXN_REF_FOR_PURCHASE_FOR_PG = "/payment/getTxnReferenceForPG";


	/**
	 * Shares the string /product with ADD_PRODUCT, so one edit does not update both.
	 */
	public static final String GET_PRODUCT_DETAILS_REQ_URL = "/product";
	
	public static final String FETCH_ALL_PURCHASE_PLANS = "/purchase/plans";
	
	public static final String LOGOUT_URL = "/auth/logout";

	public static final String REDEEM_COUPON = "/campaign/redeemCoupon";

	public static final String PURCHASE_PLAN = "/purchase/";

	public static final String FETCH_MERCHANT_EARNINGS = "/purchase/findMerchantEarnings";

	public static final String PURCHASE_SELL_CONFIGURATION = "/purchase/sellConfiguration";

	public static final String FETCH_COUPONS_BY_REFERENCE = "/campaign/fetchCouponsByReference";

	public static final String CREATE_CAMPAIGN = "/campaign";
	
	public static final String FETCH_CAMPAIGN_REPORTS = "/campaign/campaigns";
	
	public static final String FETCH_MIXPANEL_STATS = "/adapter/mixpanel/exportNotifySegmentData";
	
	public static final String UPDATE_NOTIFICATION_LOG_STATUS = "/campaign/updateCampaignLogs";

	public static final String FETCH_CAMPAIGN_FILTERS = "/campaign/campaignFilterType";

	public static final String FETCH_DK_REPORTS = "/digitalKit/digitalKits";
	
	public static final String FETCH_MASTER_DATA = "/masterdata/masterdatas";

	public static final String FETCH_PRODUCT_REPORTS = "/product/products";
	
	public static final String PERFORM_SYNC_NOTIFICATION_REQ = "/sync/syncNotification";
	
	public static final String ADD_PRODUCT = "/product";
	
	public static final String FETCH_CANNED_RESPONSE = "/masterdata/findAllCannedResponse";
	
	/**
	 * Duplicates USER_AGENT_HEADER; both hold User-Agent.
	 */
	public static final String CONTENT_USER_AGENT = "User-Agent";

	public static final String APPLICATION_TYPE_HEADER = "Application-Type";

	public static final String APPLICATION_VERSION_HEADER = "Application-Version";

	public static final String DEVICE_ID_HEADER = "Device-Id";

	public static final String TRANSPORT_KEY_HEADER = "Trans-Key";

	public static final String FETCH_FEEDBACK_STATS = "/campaign/campaignFeedbackStatistic/";

	/**
	 * FETCH_CAMPAIGN_DETAILS and UPDATE_OR_DELETE_CAMPAIGN both hold /campaign/, so the resulting
	 * paths are identical for the same appended id.
	 */
	public static final String FETCH_CAMPAIGN_DETAILS = "/campaign/";

	public static final String UPDATE_OR_DELETE_CAMPAIGN = "/campaign/";

	public static final String FETCH_SERVICE_ENGINEERS = "/user/users";

	public static final String FETCH_SERVICE_ENGINEERS_LIST = "/user/userItemList";
	
	public static final String FETCH_SERVICE_ENGINEERS_WITH_PIC = "/user/findUserListWithImgDoc";

	public static final String FETCH_ALL_PRODUCTS = "/product/getProducts";

	public static final String ASSIGN_SERVICE_ENGINEER = "/serviceRequest/assignServiceEngineer";
	
	public static final String UPDATE_USER_STATUS = "/user/updateUserStatus";
	
	public static final String FETCH_PRODUCT_SUB_CATEGORIES = "/product/findUnmappedPSCListByTenantNPc";

	public static final String FIND_PRODUCT_SERVICE_TYPE = "/masterdata/findProductServiceTypeDefault";

	public static final String ADD_SERVICE_ENGINEER = "/user/signup";
	
	public static final String FETCH_ALL_SERVICES_OFFERED = "/masterdata/findAllServiceOffered";

	public static final String FETCH_ALL_PARTNER_SERVICES_OFFERED = "/partner/getPartnerServiceOffered";
	
	public static final String CREATE_SERVICE_REQUEST_URL = "/serviceRequest";

	public static final String FETCH_ALL_PRODUCT_TO_ISSUE_DEC = "/product/searchModelNo";

	/**
	 * Shares /user/ with FIND_USER_BY_GUID below; with the same appended id both yield the same
	 * path.
	 */
	public static final String SERVICE_ENGINEER = "/user/";

	public static final String GET_PRODUCT_SERVICE_TYPE_MENU = "/serviceRequest/getProductServiceTypeMenu/";

	public static final String REPLY_SERVICE_REQUEST_URL = "/serviceRequest/reply";

	/**
	 * Same /product/ prefix as FETCH_PRODUCT_DETAILS.
	 */
	public static final String UPDATE_DELETE_PRODUCT = "/product/";

	public static final String LOAD_SERVICE_REQUEST_DETAILS = "/serviceRequest/findBySrn";

	/**
	 * Identical to FETCH_MASTER_DATA above; editing one leaves the other unchanged.
	 */
	public static final String LOAD_SERVICE_TYPES = "/masterdata/masterdatas";
	public static final String UPDATE_SERVICE_REQUEST_STATUS_REQ = "/serviceRequest/updateStatus";


	public static final String LOAD_ALL_SERVICE_REQUEST_WITH_OR_WITHOUT_FILTER = "/serviceRequest/serviceRequests";

	public static final String INITIATE_CHANGE_MOBILE_NUMBER = "/user/initiateChangeNumber";

	public static final String VALIDATE_CHANGE_MOBILE_NUMBER = "/user/validateChangeNumber";

	/**
	 * FIND_USER_BY and DOWNLOAD_USER both hold /user/findConsumer.
	 */
	public static final String FIND_USER_BY = "/user/findConsumer";

	public static final String FIND_USER_BY_GUID = "/user/";

	public static final String DOWNLOAD_USER = "/user/findConsumer";

	public static final String GET_ALL_SERVICES_OFFERED = "/masterdata/findProductServiceTypeByIndustry";

	public static final String DOWNLOAD_DIGITAL_KIT = "/digitalKit/";

	public static final String VALIDTE_CHANGE_EMAIL = "/user/validateChangeEmail";
	
	public static final String INITIATE_CHANGE_EMAIL = "/user/initiateChangeEmail";

	public static final String FETCH_PURCHASE_LOG = "/purchase/viewPurchaseLog";

	public static final String FETCH_UNIQUE_CONSUMERS = "/report/findConsumerDetailsReport";

	public static final String FETCH_MASTER_DATA_MAPPINGS = "/product/viewPcPscMapping";

	/**
	 * Prefix: appending 3 gives /product/findModelListByTenantIdNPsc/3.
	 */
	public static final String FETCH_MODELS_BY_SUB_CATEGORY = "/product/findModelListByTenantIdNPsc/";

	public static final String FIND_PC_PS_MAPPINGS = "/product/loadPcPscMappings";

	public static final String FETCH_PC_PCS_MAPPINGS = "/product/findPcPscMappings";

	public static final String SAVE_MASTER_DATA_MAPPING = "/product/configureProductMasterData/";

	public static final String LOAD_MANUFACTURER_BASED_ON_PC_PS_MAPPINGS = "/product/findManufacturers";

	public static final String OS = "os";

	public static final String OS_ANDROID = "android";



}
