/*
 * Gathers the app's shared constants: string keys, status and type codes, file and folder names,
 * size limits, sync states and notification action codes. As interface fields, each is implicitly
 * public, static and final, so implementing classes can read them unqualified. String and
 * primitive values are compile-time constants that are copied into every class using them, so a
 * changed value reaches those classes only when they are recompiled.
 */
package com.dorbevio.vendor.app;

public interface ApplicationConstants
{
	public String APPLICATION_TYPE_EXTRA = "APPLICATION_TYPE";
	public String SOURCE_TYPE_EXTRA = "SOURCE_TYPE";
	public String EMAIL_ID_EXTRA = "EMAIL_ID";
	public String MOBILE_NO_EXTRA = "MOBILE_NO";
	public String SERVICE_URL_EXTRA = "SERVICE_URL";
	public String SMS_MESSAGE_KEY = "MESSAGE";
	public String SMS_ORIGIN_KEY = "SMS_ORIGIN";
	public String SMS_ORIGIN = "DORBEVIO";

	public String IS_CUSTOMER_PRODUCT_DATA_EXISTS = "IS_CUSTOMER_PRODUCT_DATA_EXISIST";

	public String APPLICATION_TYPE = "EOT";
	public String SOURCE_TYPE = "Android";

	/**
	 * Five distinct user-state codes, 1 through 5; a code outside this range matches none of them.
	 */
	int USER_NEW = 1;
	int USER_LOGGED_IN = 2;
	int USER_LOGGED_OUT = 3;
	int FORCE_USER_TO_ACCEPT_TERMS = 4;
	int FORCE_CHANGE_PASSWORD = 5;

	String IS_USER_LOGGED_IN = "IS_USER_LOGGED_IN";
	String IS_EXISTING_USER = "IS_EXISTING_USER";
	String IS_MAJOR_SECURITY_RELEASED = "IS_MAJOR_SECURITY_RELEASED";
	String IS_PRIVACY_AND_POLICY_AGREED = "privacy_and_policy_status";
	String LOGGED_IN_USER = "LOGGED_IN_USER";
	String CHANGE_PASSWORD_AFTER_OTP = "CHANGE PASSWORD AFTER OTP";
	String REQUESTING_RESET_PASSWORD = "REQUESTING_RESET_PASSWORD";
	String PASSWORD = "PASSWORD";
	String OTP_KEY = "OTP";
	String USERNAME = "USERNAME";
	/**
	 * These are boxed Integer fields, not compile-time constants, so they are not inlined;
	 * comparing them with == relies on the Integer cache for -128 to 127, which covers every value
	 * here, while equals or unboxing works for any value.
	 */
	Integer LOCATION_ACTIVE = 1;
	Integer LOCATION_INACTIVE = 2;
	Integer IS_FILE_UPLOAD_YES = 1;
	Integer IS_FILE_UPLOAD_NO = 2;
	/**
	 * Numeric order does not follow progress: not downloaded is 0, download initiated is 2 and
	 * downloaded is 1, so test these with equality rather than with < or >.
	 */
	Integer DIGITAL_KIT_NOT_DOWNLOADED = 0;
	Integer DIGITAL_KIT_DOWNLOAD_INITIATED = 2;
	Integer DIGITAL_KIT_DOWNLOADED = 1;
	Integer TYPE_CUSTOMER = 1;
	Integer TYPE_PARTNER = 2;
	/**
	 * Byte multipliers: 1 KB is 1024 bytes and 1 MB is 1024 * 1024 = 1,048,576 bytes, so 3 *
	 * FILE_SIZE_IN_MB gives 3,145,728.
	 */
	long FILE_SIZE_IN_KB = 1024;
	long FILE_SIZE_IN_MB = 1024 * 1024;
	public String PREVIOUS_DEFAULT_LOCATION_ID = "previous_default_location_id";
	public String ERROR_CODE_TOKEN_EXPIRED = "token_expired";

	/**
	 * The size-band codes are not declared in value order; by value they run bytes 1, less than KB
	 * 2, KB 3, less than MB 4, MB 5.
	 */
	int LESS_THAN_KB_DATA = 2;
	int BYTE_DATA = 1;
	int KB_DATA = 3;
	int LESS_THAN_MB_DATA = 4;
	int MB_DATA = 5;

	public String CAN_SHOW_SUMMARY = "can_show_summary";
	public String IS_CUSTOM_SERVER_URL = "is_custom_server_url";
	public String CUSTOM_SERVER_URL = "custom_server_url";
	public String DEFAULT_LOCALE = "defaultLocale";
	public String SELECTED_LOCALE_CODE = "selected_locale_code";
	public String LIST_OF_DKS_TO_UPDATE = "listofdkstoupdate";
	public String LIST_OF_DK_CODES_TO_UPDATE = "listofdkcodestoupdate";
	public String IS_DK_UPDATE_DAILOG_SHOWING = "is_dk_update_dialog_showing";
	public String SELECTED_DK = "selected_dk";
	public String SELECTED_DK_GUID = "selected_dk_guid";
	public String IS_DELETE_DK = "is_delete_dk";

	public int DEFAULT_PAGE_SIZE = 10;
	public String FOLDER_NAME = "DorbevioVendor";
	public String FILE_PRE_PATH = "/mnt/sdcard";
	/**
	 * Written out in full rather than built from FILE_PRE_PATH and FOLDER_NAME, so changing either
	 * of those leaves this path unchanged.
	 */
	public String APPLICATION_FOLDER_PATH = "/mnt/sdcard/DorbevioVendor";
	public String TEMP_FOLDER_NAME = "TempDorbevio";
	public String SHARED_DOC_FOLDER_NAME = "DorbevioSharedDocs";
	public String SERVICE_REQUEST_FOLDER_NAME = "ServiceRequestFiles";
	public String PRODUCT_IMAGE_FILE_NAME_TAG = "Product Image";
	public String BUSINESS_LOGO_FILE_NAME_TAG = "Business Logo";
	public String ADD_SHOP_IMAGE_FILE_NAME_TAG = "Shop Image";
	public String ADD_ACCESSORY_IMAGE_FILE_NAME_TAG = "Accessory Image";
	public String ADD_SAMPLE_INVOICE_FILE_NAME_TAG = "Sample Invoice";
	public String NOTIFICATION_IMAGE_FILE_NAME_TAG = "Notification Image";
	public String ISSUE_DK_TEMP_FILE_NAME_TAG = "TempIssueDK";
	public String PRODUCT_IMAGE_TEMP_FILE_NAME_TAG = "TempProductImage";
	public String BUSINESS_LOGO_TEMP_FILE_NAME_TAG = "TempBusinessLogo";
	public String ADD_SHOP_IMAGE_TEMP_FILE_NAME_TAG = "TempShopImage";
	public String ADD_ACCESSORY_IMAGE_TEMP_FILE_NAME_TAG = "TempAccessoryImage";
	public String ADD_SAMPLE_INVOICE_TEMP_FILE_NAME_TAG = "TempSampleInvoice";
	public String NOTIFICATION_IMAGE_TEMP_FILE_NAME_TAG = "TempNotificationImage";
	public String ISSUE_DK_GENERATE_INVOICE_BUSINESS_LOGO__FILE_NAME_TAG = "TempIssueDKGenerateInvoiceBusinessLogo";
	
	public String CRASH_LOG_FOLDER_PATH_EXTRA = "CRASH_LOG_FOLDER_PATH";
	public String PRODUCT_SERVICE__REQUEST_SELECTED_TAG = "PRODUCT_SERVICE__REQUEST_SELECTED_TAG";
	public String PRODUCT_SERVICE_LOCATOR_LIST_TAG = "PRODUCT_SERVICE_LOCATOR_LIST_TAG";
	public String CRASH_LOG_FILES_FOLDER = "CrashLogs";
	public String CRASH_LOG_FILES_EXTENSION = ".stacktrace";
	public String CRASH_LOG_FILES_NAME = "CrashLog_";
	public String CRASH_LOG_FILE_NAME = "crash_log_file_name";
	public String NOTIFY_DK_REJECT = "NOTIFY_DK_REJECT";

	public String DB_FILE = "NhancevendorDB.db";
	public String LOG_FILE = "DorbevioVendor.txt";
	public String REGISTRATION_COMPLETE = "registrationComplete";
	public String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public int GENERATE_INVOICE_DISCOUNT_MODE_FLAT = 1;
	public int GENERATE_INVOICE_DISCOUNT_MODE_PERCENTAGE = 2;

	/**
	 * These byte codes, 1 to 5, are what tell these lookups apart, because the method-name strings
	 * below repeat: both category lookups share one string, as do both brand lookups and both
	 * seller lookups.
	 */
	public byte METHOD_GET_PRODUCT_CATEGORY_TYPES_CONSTANT = 1;
	public byte METHOD_GET_PRODUCT_CATEGORY_TYPES_BASED_PRODUCT_TYPE_ID_CONSTANT = 2;
	public byte METHOD_GET_BRANDS_CONSTANT = 3;
	public byte METHOD_GET_BRANDS_BASED_PRODUCT_TYPE_ID_CONSTANT = 4;
	public byte METHOD_GET_SELLERS_CONSTANT = 5;

	public String METHOD_GET_PRODUCT_CATEGORY_TYPES = "getProductCategoryTypesFromDB";

	public String METHOD_GET_PRODUCT_CATEGORY_TYPES_BASED_PRODUCT_TYPE_ID = "getProductCategoryTypesFromDB";

	public String METHOD_GET_BRANDS = "getBrandsFromDB";

	public String METHOD_GET_BRANDS_BASED_PRODUCT_TYPE_ID = "getBrandsFromDB";

	public String METHOD_GET_SELLERS = "getSellersFromDB";

	public String METHOD_GET_SELLERS_BASED_PRODUCT_TYPE_ID = "getSellersFromDB";
	/**
	 * The sync codes are distinct but not in declaration order; SYNC_NOTIFICATION is 9, while the
	 * codes declared after it run from 5 to 8.
	 */
	public int SYNC_IN_PROGRESS = 1;
	public int SYNC_COMPLETED = 2;
	public int SYNC_DK_REPORTS = 3;
	public int SYNC_PRODUCT_REPORTS = 4;
	public int SYNC_NOTIFICATION = 9;
	public int SYNC_CAMPAIGN_REPORTS = 5;
	public int SYNC_PURCHASE_ITEMS = 6;
	public int SYNC_CONSUMERS_REPORTS = 7;
	public int SYNC_SERV_ENGGS_REPORTS = 8;

	/**
	 * A fully qualified class name held as plain text, so the compiler does not check it; moving
	 * or renaming that class means editing this string by hand.
	 */
	public String CLASS_MASTER_DATA_ACTIONS = "com.dorbevio.vendor.ui.action.MasterDataAction";

	public String ACTION_CODE_OFFERS = "NOTIFY_OFFER";

	public String ACTION_CODE_CAMPAIGN = "NOTIFY_CAMPAIGN";

	/**
	 * Campaign types are digit strings, so they must be compared as strings, for example
	 * "7".equals(value), not against the int 7.
	 */
	public static final String CAMPAIGN_TYPE_OFFERS = "7";
	public static final String CAMPAIGN_TYPE_FEEDBACK = "6";
	public static final String CAMPAIGN_TYPE_PUSH = "1";
	public static final String PROPERTY_CAMPAIGN_TYPE = "campaignType";

	public String ACTION_CODE_PRODUCT_UPDATE = "NOTIFY_PRODUCT_UPDATE";
	public String ACTION_CODE_COUPONS = "NOTIFY_COUPON";
	public String ACTION_CODE_CUSTOMER_UPDATE = "NOTIFY_CUSTOMER_UPDATE";

	public String ACTION_CODE_POLLS_FEEDBACK = "NOTIFY_FEEDBACK";

	/**
	 * Action codes mix word codes and digit codes, but all are Strings compared by their text.
	 */
	public String ACTION_CODE_REJECT_DOCUMENT = "18000010";

	public String ACTION_CODE_ISSUE_DIGITAL_KIT = "NOTIFY_DK_ISSUE";
	public String ACTION_CODE_MODIFY_DK = "NOTIFY_DK_UPDATE";
	public String ACTION_CODE_DIGITAL_KIT_DELETE = "NOTIFY_DK_DELETE";
	public String ACTION_CODE_DE_REGISTER_DEVICE = "NOTIFY_DEVICE_DEREGISTER";

	public String ACTION_CODE_END_INCOMING_VIDEO_CALL = "NOTIFY_END_VIDEO_CALL";
	public String ACTION_CODE_INCOMING_VIDEO_CALL = "NOTIFY_VIDEO_CALL";

	public String ACTION_CODE_OPEN_PLAY_STORE = "16000001";
	public String ACTION_CODE_OPEN_APPLICATION = "16000002";
	public String ACTION_CODE_OPEN_APP_PURCHASE_SCREEN = "16000003";

	public String ACTION_CODE_DK_DOCUMENT_APPROVED = "NOTIFY_DK_APPROVED";
	public String ACTION_CODE_PURCHASE_ORDER_UPDATE = "NOTIFY_PURCHASE_UPDATE";
	public String ACTION_CODE_SERVICE_REQUEST = "NOTIFY_SR_UPDATE";
	public String ACTION_CODE_SERVICE_REQUEST_INVOICE_GENERATED = "NOTIFY_SR_INVOICE_GENERATED";
	public String ACTION_CODE_SERVICE_REQUEST_INVOICE_PAID = "NOTIFY_SR_INVOICE_PAID";

	/**
	 * -1 lies outside every numeric code declared here, because each of those is 0 or above.
	 */
	public int DEFAULT_VALUE = -1;	
	public int NO_OF_ADDRESS_PER_USER_LIMIT = 3;
	
	public int MP_PUSH_NOTIFICATION_VIEWED = 2;
	public int MP_PUSH_NOTIFICATION_NOT_VIEWED = 1;
	
	public String INCREMENTAL_NUMBER = "incremental_number";
	/**
	 * The key strings use a prefix that differs from the constant names; only the strings count as
	 * keys, so renaming a constant keeps its key, while editing a string changes the key.
	 */
	public String DORBEVIO_REFRESH_TOKEN = "nhancenow_refresh_token";
	public String DORBEVIO_ACCESS_TOKEN = "nhancenow_access_token";
	public String DORBEVIO_SERVER_URL = "nhancenow_server_url";
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes (5 MB); the product is computed in int and then widened to
	 * long, which stays correct while the megabyte count is at most 2047.
	 */
	public long MAX_UPLOAD_FILE_SIZE = 5 * 1024 * 1024;
	public String STARTED_FROM_NOTIFICATION_TAG = "StartedFromNotificationClick";
	
	public String OTP_DELIMITER = ":";
	public int OTP_LENGTH = 6;
	public String DEFAULT_LOCALE_CODE = "en";	
}
