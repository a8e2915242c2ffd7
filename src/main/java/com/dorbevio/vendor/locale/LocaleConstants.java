/*
 * Names integer keys for localized text. Each constant is a number that LocaleManager.getString
 * looks up in the table it builds from lines of the form "<number>=<text>", so a constant only
 * yields text when the locale stream has a line with the same number. The fields are implicitly
 * public, static and final, so any class can read them as LocaleConstants.MENU, or as plain MENU
 * by implementing this interface. Declaration order carries no meaning: values are listed out of
 * sequence, and only the numbers matter.
 */
package com.dorbevio.vendor.locale;

/**
 * Locale constants mapping keys of locale text.
 *
 */
public interface LocaleConstants {
	/**
	 * These keys are written as 800 plus an offset, which the compiler folds into one constant.
	 * MENU becomes 801, and getString(801) returns the text after "801=" in the locale stream.
	 * Constants like these are copied into each class that reads them at compile time, so changing
	 * a value means recompiling those classes as well.
	 */
	static final int MENU = 	800+1;
	static final int MW_MOBILE = 	800+0;
	static final int SEARCHING_PLEASE_WAIT = 	800+3;
	static final int GOT_DEVICE = 	800+2;
	/**
	 * Keys 1 to 11 label the common commands. A key with no matching line in the locale stream
	 * makes getString return null, so a missing entry shows up as null text rather than as an
	 * exception.
	 */
	static final int SUBMIT = 			1;
	static final int EXIT = 			2;
	static final int OK = 				3;
	static final int CLEAR = 			4;
	static final int BACK = 			5;
	static final int DONE = 			6;
	static final int SELECT = 			7;
	static final int ADD = 				8;
	static final int DELETE = 			9;
	static final int CANCEL = 			10;
	static final int CONFIRM = 			11;
	

	/**
	 * From here on the keys are plain decimal literals rather than 800-based sums.
	 */
	static final int ABOUT = 12;
	static final int ABOUTTXT = 13;
	static final int ACTIVATION = 14;
	static final int ENTER_PIN = 15;
	
	static final int ENTER_PIN_NUMBER = 20;
	static final int ACTIVATING = 22;
	/**
	 * Each STRING_ name in this interface repeats its own value, for example STRING_23 is 23. The
	 * name therefore says nothing about the text, and the only way to see what it shows is to read
	 * the line for that number in the locale stream.
	 */
	static final int STRING_23 = 23;
	static final int ACTIVATION_FAILED = 24;

	static final int MW_MOBILE_ACCOUNTS = 16;
	static final int CARDS = 17;
	static final int BANK_ACCOUNT = 18;
	static final int SELECT_ACCOUNT = 19;

	/**
	 * PIN_SHOULD_BE (21) sits between keys 19 and 56 because ordering is free. Two constants with
	 * the same number would fetch the same text, so a new key should take a number not already
	 * listed anywhere in this interface.
	 */
	static final int PIN_SHOULD_BE	=21;
	
	static final int STRING_56 = 56;
	static final int STRING_57 = 57;
	static final int INVALID_MOBILE_NUMBER = 58;
	
	static final int AMOUNT = 55;
	static final int MOBILE = 54;
	static final int PAYEE_MAINTENCE = 53;
	
	static final int PEER = 52;
	static final int MERCHANT = 51;
	static final int STRING_50 = 50;
	
	static final int INVALID_ACCOUNT_NUMBER = 49;
	static final int STRING_48 = 48;
	static final int STRING_47 = 47;
	static final int ACC_NUMBER = 46;
	static final int BRANCH_NAME = 45;
	static final int BANK_NAME = 44;
	static final int ADD_MERCHANT = 43;
	static final int MERCHANT_KEYWORD = 42;
	static final int COUNTRY = 41;
	static final int STRING_40 = 40;
	static final int STRING_39 = 39;
	static final int STRING_38 = 38;
	static final int CARDNO_SHOULD_BE = 36;
	static final int STRING34 = 34;
	static final int STRING_33 = 33;
	static final int STRING_32 = 32;
	static final int NICKNAME = 31;
	static final int CARDHOLDER_NAME = 30;
	static final int DATE_OF_EXP = 29;
	static final int CVV = 28;
	static final int CARD_NO = 27;
	
	static final int ADD_PAYEE = 26;
	static final int ADD_CARD = 25;
	static final int PLEASE_ENTER_CVV = 35;
	
	/**
	 * CONFIRMATION_CODE is 81 even though its neighbours are 37 and 85. Its text comes from the
	 * "81=" line regardless of where it is declared.
	 */
	static final int CONFIRMATION_CODE = 81;
	static final int INVALID_CARDNO = 37;
	static final int PAYEE = 85;
	static final int CONFIRM_CARD_REG = 86;
	static final int DELETE_CARD = 87;
	static final int DIRECT = 88;
	static final int OLDPIN = 89;
	static final int ENTER_NEW_PIN = 90;
	static final int CONFIRM_NEW_PIN = 91;
	static final int CHANGE_LOGIN_PIN = 92;
	static final int STRING_93 = 93;
	static final int STRING_94 = 94;
	static final int CHANGE_TXNPIN = 95;
	static final int OLD_TXN_PIN = 96;
	static final int ENTER_NEW_TXNPIN = 97;
	static final int CONFIRM_NEWTXNPIN = 98;
	static final int STRING_99 = 99;
	static final int SELF = 100;
	static final int STRING_101 = 101;
	static final int STRING_102 = 102;
	static final int STRING_103 = 103;
	static final int CHANGING_TXNPIN = 104;
	static final int TXNPIN_CHANGE_FAILED = 105;
	static final int STRING_106 = 106;
	static final int SMS_CASH = 107;
	static final int NOCARD_SELECTED = 108;
	static final int STRING_111 = 111;
	static final int STRING_112 = 112;
	static final int DELETE_PAYEE_SUCCESS = 114;
	static final int DELETE_PAYEE = 113;
	static final int ONLINE_TOPUP = 115;
	static final int CURRENCY = 116;
	
	static final int SALE = 117;
	static final int TRANSFER = 118;
	static final int TOPUP = 119;
	static final int OTHER_SERVICES = 120;
	static final int STRING_78 = 78;

	static final int TXN_PIN = 76;
	static final int CONFIRM_CARD = 79;
	static final int CONFIRM_PAYEE = 80;
	static final int STRING_82 = 82;	
	
	static final int STRING_83 = 83;
	static final int CARD_MAINTENANCE = 84;
	static final int ADD_PEER = 59;
	/**
	 * PIN_CHANGE (152), CHANGE_PIN (145) and CHANGE_PIN_LIST_ITEM (807) are distinct numbers. Each
	 * one reads its own line of the locale stream, even if the texts turn out identical.
	 */
	static final int PIN_CHANGE = 152;
	static final int PAYEE_LIST = 151;
	
	static final int REMARKS = 159;
	/**
	 * 807 and 806 continue the 800-range block declared at the top, but here they are written as
	 * literals. Writing 800+7 instead would give the same key, since only the resulting int
	 * matters.
	 */
	static final int CHANGE_PIN_LIST_ITEM = 807;

	static final int DEFAULT_ACCOUNT_LIST_ITEM = 806;
	static final int DEFAULT_CREDIT_ACCOUNT = 110;

	/**
	 * 804 and 805 also fall in the 800 range. getString treats them no differently from low keys,
	 * because the table keys are just Integer values parsed from the stream.
	 */
	static final int APPLICATION_TYPE_CUSTOMER = 805;
	static final int APPLICATION_TYPE_SOLE_MERCHANT = 804;
	
	/**
	 * This run covers 164 to 192 in descending order. Each name matches its value, so a lookup for
	 * STRING_180 asks the table for key 180.
	 */
	static final int STRING_191 = 191;
	static final int STRING_192 = 192;
	static final int STRING_190 = 190;
	static final int STRING_189 = 189;
	static final int STRING_188 = 188;
	static final int STRING_187 = 187;
	static final int STRING_186 = 186;
	static final int STRING_185 = 185;
	static final int STRING_184 = 184;
	static final int STRING_183 = 183;
	static final int STRING_182 = 182;
	static final int STRING_181 = 181;
	static final int STRING_180 = 180;
	static final int STRING_179 = 179;
	static final int STRING_178 = 178;
	static final int STRING_177 = 177;
	static final int STRING_176 = 176;
	static final int STRING_175 = 175;
	static final int STRING_174 = 174;
	static final int STRING_173 = 173;
	static final int STRING_172 = 172;
	static final int STRING_171 = 171;
	static final int STRING_170 = 170;
	static final int STRING_169 = 169;
	static final int STRING_168 = 168;
	static final int STRING_167 = 167;
	static final int STRING_166 = 166;
	static final int STRING_165 = 165;
	static final int STRING_164 = 164;

	/**
	 * PIN_RESETED (162) and AMOUNT_FCFA (163) fill the gap just below the STRING_ run above, and
	 * 161 and 160 follow.
	 */
	static final int PIN_RESETED = 162;
	static final int AMOUNT_FCFA = 163;
	static final int STRING_161 = 161;	
	static final int PRINT = 160;
	static final int INVALID_SELECTION = 155;
	static final int STRING_154 = 154;
	static final int STRING_153 = 153;

	static final int MAINTENANCE = 144;
	static final int OTHER_BANKING_SERVICES = 143;
	static final int MAIN_BANKING_SERVICES = 142;
	static final int LOGIN_SUCCESSFULL = 140;
	static final int WRONG_CREDENTIALS = 141;
	static final int LOGIN = 139;
	static final int RESET_PIN = 138;
	static final int LOCATION_SERVICES = 137;
	static final int LOCATE_PLACES = 136;
	static final int LOCATE_BANK = 135;
	static final int LOCATE_POS = 134;
	static final int MERCHANT_TYPE = 133;
	static final int FIND_PLACE = 132;
	static final int PLACE_TYPE = 131;
	static final int BANK_BRANCH_LOCATOR = 130;
	static final int INVALID_KEYWORD = 129;
	static final int ENTER_KEYWORD = 128;
	static final int LOCATE_ATM = 127;
	static final int KEYWORD = 126;
	static final int TYPE_OF_SERVICE = 125;
	static final int NETWORK = 124;
	static final int QUARTER = 123;
	static final int CITY = 122;
	static final int ATM_LOCATOR = 121;
	static final int DEFAULT_ACCOUNT = 149;
	/**
	 * PAYEE_NAME is 303, although it sits among keys in the 120s to 150s. Its text comes from the
	 * "303=" line, not from a line near its neighbours.
	 */
	static final int PAYEE_NAME = 303;
	static final int PHONE_NUMBER = 150;
	static final int CHANGE_PIN = 145;
	static final int SMS_MANAGEMENT = 148;
	static final int MAINMENU = 147;
	static final int ABOUT_US = 146;
	
	static final int BUY_TOPUP = 66;
	static final int PREPAID_TOPUP = 69;
	static final int CONFIRMATION = 70;
	static final int STRING_71 = 71;
	static final int PAY_FROM = 72;
	static final int PAY_TO = 73;
	static final int TOPUP_AMOUNT = 74;
	static final int MOBILE_NUMBER = 75;
	static final int ENTER_TXNPIN = 77;
	
	static final int BANKING_SERVICES =65;
	static final int OPERATOR =68;
	static final int SELECTED_ACCOUNT =67;
	static final int BALANCE_ENQUIRY =60;
	static final int FEATURE_NOT_IMPLEMENTED =61;
	
	static final int MINI_STATEMENT =62;
	static final int SELECT_CARD=109;
	static final int EXCHANGE_RATE =64;
	static final int CHEQUE=63;
	
	static final int FUND_TRANSFER =157;
	static final int CUSTOMER_PIN =158;
	
	static final int ADDING_CARD =198;
	static final int NO =197;	
	static final int YES =196;
	static final int REQUEST_RETRY =195;
	static final int UPDATING_DATA=194;
	static final int ALERT=193;
	
	static final int CHANGING_TXN_PIN=200;
	static final int CVV_SHOULD_BE=199;
	
	static final int CONFIRMING_CARD=201;
	static final int CONFIRMING_PAYEE=202;
	static final int NEW_PIN=203;
	static final int CHANGING_USER_PIN=204;
	static final int SETTING_DEFAULT_ACCOUNT=205;	
	
	static final int BRANCH_BANK_LOCATOR =210;
	static final int SELECT_DATE=209;
	static final int SELECT_DAY=208;
	static final int SELECT_MONTH=207;
	static final int SELECT_YEAR=206;
	
	
	/**
	 * P2PTRANSFER is 156. The keys after it jump to the 300s, where numbers again appear out of
	 * order, for example 363 followed by 351 and 350.
	 */
	static final int P2PTRANSFER = 156; 
	static final int AMOUNT_MULTIPLE=363;
	static final int PAYMENT_EXCEEDS_PENDING_AMOUNT = 351;
	static final int NO_ITEMS_TO_DISPLAY = 350;
	static final int PLZ_SELECT_COUNTRY= 348;
	static final int LAST_RECEIPT = 349;
	static final int PAY = 341;
	static final int PAYING_EBILL = 343;
	static final int ENTER_AMOUNT = 342;
	static final int INVALID_DATE = 345;
	static final int	 ELETRICITY_BOARD = 344;
	static final int	 BILL_PAYMENT_AMOUNT = 346;
	static final int ENTER_LOGIN_PIN=347;
	static final int DENOMINATION_NOT_AVAILABLE=332;
	static final int NOT_AVAILABLE = 330;
	static final int PREPAID_OPERATOR_NOT_AVAILABLE=331;
	static final int MERCHANT_TXN_PIN = 335;
	static final int ENTER_CUSTOMER_ID = 339;
	static final int BILL_PAYMENT = 336;
	static final int SELECT_PLZ = 334;
	static final int SELECT_CUSTOMER_ACC = 333;
	static final int CUSTOMER_ID = 338;
	static final int ELECTRICITY_BILL = 337;
	static final int STRING_340 = 340;
	/**
	 * RESET_TXN_PIN (318) and TYPE_YOUR_TRANSACTION_PIN_TO_PROCEED (300) show that the 300-range
	 * keys are not grouped by value either. Checking for a free number means scanning the whole
	 * interface, not one block.
	 */
	static final int RESET_TXN_PIN = 318;
	static final int TYPE_YOUR_TRANSACTION_PIN_TO_PROCEED = 300;
	static final int DIRECT_MONEY_TRANSEFERING = 302;
	static final int STRING_320 = 320;
	static final int STRING_319 = 319;
	static final int PLEASE_ENTER_PAYEE_NAME = 305;
	static final int PLEASE_ENTER_AMOUNT = 304;
	static final int INVALID_AMOUNT = 301;
	static final int PROFILE_SYNCHRONIZED_SUCCESSFULLY = 323;
	static final int GETTING_CUSTOMER_ACCOUNTS = 306;
	static final int NEWTXNPIN_CONFIRMTXNPIN_SHOULD_BE_SAME = 324;
	static final int PLZ_ENTER_DATE_OF_EXPIRY = 325;
	static final int PLZ_SELECT_OPERATOR = 326;
	static final int PLZ_SELECT_AMOUNT = 327;
	static final int PLEASE_ENTER_DEVICEID = 328;
	static final int SYNCHRONIZING_PROFILE = 329;

	static final int RESETING_PIN = 321;
	static final int SYNC_PROFILE = 322;
	static final int CONFIRMED_CARDS = 355;
	static final int NON_CONFIRMED_CARDS = 356;
	static final int DELETING_CARD = 309;
	static final int POS_LOCATOR = 308;
	static final int CONNECTING_TO_DEVICE=315;
	static final int DEVICE_ID=314;
	static final int UPDATING_PROFILE_DATA=307;
	static final int NO_CARD_ADDED=311;
	static final int PLEASE_WAIT=310;
	static final int PRINTED_SUCCESSFULLY=312;
	static final int CONFIGURE_DEVICE=313;
	static final int PRINTING=316;
	static final int DEVICE_CONFIGURED=317;	

	/**
	 * The cheque-related keys use 375 to 379. CHEQUE_NO (379) is the highest plain literal
	 * declared here, while the 800-range keys reach 807.
	 */
	static final int GPRS_SERVICE_ERROR = 352;
	static final int CHEQUE_STATUS = 378;
	static final int ENTER_CHEQUE_NO = 375;
	static final int CHEQUE_NO = 379;
	static final int REQUESTING_CHEQUE_STATUS = 377;
	static final int CHEQUE_NO_SHOULD_BE = 376;
	
	static final int DELETE_ACCOUNT = 367;
	static final int ACCOUNT_ALIAS = 374;
	static final int STRING_372 = 372;
	static final int DELETING_ACCOUNT = 373;
	static final int ACCOUNT_MAINTENANCE = 365;
	static final int NO_ACCOUNT_ADDED = 371;	
	
	static final int PLZ_ENTER_VALID_CVV = 359;
	static final int PLZ_ENTER_ACC_ALIAS = 369;
	static final int PLZ_ENTER_ACC_NO = 368;
	static final int UPDATE_APPLICATION = 364;
	static final int ADDING_ACCOUNT = 370;
	static final int VALIDATING_PAYEE = 362;
	static final int REACTIVATING = 361;
	static final int REACTIVATE = 360;
	static final int PLZ_ENTER_VALID_DEVICEID = 358;
	static final int INVALID_MOBILE_ID = 357;
	static final int SAME_DEFAULT_ACCOUNT_CHOSEN = 354;
	static final int INVALID_CUSTOMER_ID = 353;

	/**
	 * ADD_ACCOUNT (366) is declared last but falls inside the account block of 365 to 374. Its
	 * position has no effect on lookup.
	 */
	static final int ADD_ACCOUNT = 366;
	
}
