/*
 * Integer codes naming request kinds, plus a success code and a placeholder, shared as implicitly
 * public static final interface fields; the values are not declared in numeric order.
 */
package com.dorbevio.vendor.networking.util;

public interface RequestTypes {

	/**
	 * Sits beside the request codes but names a response outcome; no request code here reuses its
	 * value 0.
	 */
	public static final int RES_SUCCESS = 0;
	public static final int OTP_REQ = 1;
	public static final int VERIFY_OTP_REQ = 2;
	public static final int LOGIN_REQ = 3;
	public static final int RESET_PASSWORD_REQ = 4;
	public static final int CHANGE_PASSWORD_REQ = 5;
	public static final int PERFORM_SYNC_MASTER_DATA_REQ = 6;
	public static final int ISSUE_DIGITAL_KIT_REQ = 7;
	public static final int PERFORM_SYNC_DK_REPORTS_REQ = 28;
	public static final int PERFORM_SYNC_PRODUCT_REPORTS_REQ = 32;
	public static final int PERFORM_SYNC_NOTIFICATION_REQ = 35;
	
	
	public static final int PERFORM_SYNC_CAMPAIGN_REPORTS_REQ = 33;
	public static final int PERFORM_SYNC_SERV_ENGG_REPORTS_REQ = 45;

	public static final int UPLOAD_CRASH_LOG_URL = 11;
	public static final int GET_PAYUMONEY_SERVER_SIDE_HASH_REQ = 12;

	public static final int GET_SLAB_DETAILS_REQ = 13;

	public static final int GET_COUPON_DETAILS_REQ = 14;

	public static final int REQUEST_FOR_MORE_DK_UNITS_REQ = 15;

	public static final int PROCESS_SELLER_DK_CREDIT_REQ = 16;

	public static final int UPDATE_PAYUMONEY_TXN_STATUS_REQ = 17;

	public static final int GET_PRODUCT_DETAILS_REQ = 18;

	public static final int RESEND_OTP_REQ = 19;

	public static final int CREATE_PASSWORD_REQ = 20;

	public static final int FORGOT_PASSWORD_REQ = 21;

	public static final int LOGOUT_REQ = 22;

	public static final int FETCH_COUPONS_REQ = 23;

	public static final int UPDATE_BUSINESS_PROFILE_REQ = 24;

	public static final int LOAD_PC_PS_MAPPINGS = 25;

	public static final int LOAD_MANUFACTURER_BASED_ON_PC_PS_MAPPINGS = 26;
	
	public static final int ADD_PRODUCT = 27;

	public static final int REPLY_SERVICE_REQUEST_REQ = 33;
	
	public static final int UPDATE_SERVICE_REQUEST_STATUS_REQ = 34;
	
	public static final int LOAD_ALL_SERVICE_REQUEST_WITH_OR_WITHOUT_FILTER = 29;
	public static final int LOAD_SERVICE_TYPES = 32;
	public static final int LOAD_SERVICE_REQUEST_DETAILS = 30;
	public static final int FIND_USER_BY = 31;

	public static final int PERFORM_SYNC_PURCHASE_ITEMS_REQ = 43;

	public static final int ISSUE_TEMP_DIGITAL_KIT_REQ = 44;

	public static final int PERFORM_SYNC_CONSUMERS_REPORTS_REQ = 42;

	/**
	 * Negative, so it cannot match any other code here, all of which are zero or greater.
	 */
	public static final int REQUEST_DUMMY = -1;

	/**
	 * Declared as a boxed Integer, unlike most codes, so it is not a compile-time constant and
	 * cannot be a switch case label; comparing it with another Integer through == compares
	 * references.
	 */
	public static final Integer CREATE_SERVICE_REQUEST_REQ = 40;

	/**
	 * Also a boxed Integer, with the same switch-label restriction as the code above.
	 */
	public static final Integer ADD_ADDRESS_REQ = 41;

	public static final int FIND_USER_BY_GUID = 44;
	
}
