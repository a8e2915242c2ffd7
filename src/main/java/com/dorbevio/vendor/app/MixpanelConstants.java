/*
 * Collects the string keys and values used for Mixpanel analytics: event names, property keys sent
 * with events, page-name values, menu levels in both string and int form, function codes and
 * project tokens. The interface declares only fields, which Java makes public, static and final,
 * so callers refer to them by name or by implementing the interface, and there is no state or call
 * order to respect. Each field is a compile-time constant, so its value is inlined into every
 * class that uses it, and a changed value takes effect only once those classes are rebuilt.
 */
package com.dorbevio.vendor.app;

public interface MixpanelConstants {

    /**
     * Event names. Their values follow no single pattern: some carry an EVENT_ prefix and others
     * are plain words such as PageVisit or Registration, so match events by these constants rather
     * than by deriving a string from a constant's name.
     */
    String USER_PAGE_VISIT_EVENT = "PageVisit";
    String USER_REGISTRATION_INIT_EVENT = "EVENT_SIGNUP_SCREEN";
    String USER_OTP_REQUESTED_EVENT = "EVENT_OTP_REQUESTED";
    String USER_OTP_VERIFIED_EVENT = "EVENT_OTP_VERIFY_SUCCESS";
    String CONSUMER_DETAILS_SUBMITTED_ON_SIGN_UP ="EVENT_USER_INFO_SUBMIT";
    String USER_OTP_RECEIVED_EVENT = "EVENT_OTP_RECEIVED";
    String USER_LOGIN_SUCCESSFUL = "EVENT_LOGIN_SUCCESS";
    String USER_REGISTRATION_DONE_EVENT = "Registration";

    /**
     * Property keys attached to events. Several share their string with constants declared later;
     * for example, PROPERTY_TENANT_ID and TenantId both hold TenantId, so setting a property
     * through either name writes the same key.
     */
    String PROPERTY_TRACK_EVENT_TIME ="TrackEventTime";
    String PROPERTY_DK_CODE ="DKCode";
    String PROPERTY_PRODUCT_CATEGORY_ID ="ProductCategoryId";
    String PROPERTY_PRODUCT_CATEGORY_NAME ="ProductCategoryName";
    String PROPERTY_PRODUCT_TYPE_ID ="ProductTypeId";
    String PROPERTY_PRODUCT_TYPE_NAME ="ProductTypeName";
    String PROPERTY_BRAND_CODE ="BrandCode";
    String PROPERTY_BRAND_NAME ="BrandName";
    String PROPERTY_TENANT_ID ="TenantId";
    /**
     * PROPERTY_CUSTOMER_CODE, CustomerCode and USER_CUSTOMER_CODE all hold CustomerCode, so they
     * are three names for one key.
     */
    String PROPERTY_CUSTOMER_CODE = "CustomerCode";
    String PROPERTY_DK_GUID = "DKGuid";
    String PROPERTY_SELLER_CODE = "SellerCode";
    String PROPERTY_SELLER_NAME = "SellerName";

    /**
     * Notification properties and the three notification event names; the received-time key is
     * ReceivedTime, without the Notification prefix that its constant name has.
     */
    String PROPERTY_NOTIFICATION_CODE = "NotificationCode";
    String PROPERTY_NOTIFICATION_CODE_EXTRA = "NotificationCodeExtra";
    String PROPERTY_NOTIFICATION_RECEIVED_TIME = "ReceivedTime";
    String PROPERTY_NOTIFICATION_RECURRENCE_INDEX = "RecurrenceIndex";
    String NOTIFICATION_IMPRESSION_EVENT = "Impression";
    String NOTIFICATION_CLICKED_EVENT = "Clicked";
    String NOTIFICATION_DISMISS_EVENT = "Dismissed";
    /**
     * The mixed-case menu constants hold the same strings as PROPERTY_MENU_CODE,
     * PROPERTY_PARENT_MENU_CODE, PROPERTY_MENU_NAME and PROPERTY_MENU_LEVEL below, and ParentCode
     * in particular holds ParentMenuCode; changing one value without its twin would make the pair
     * name two different keys.
     */
    String MenuCode = "MenuCode";
    String MenuName = "MenuName";
    String ParentCode = "ParentMenuCode";
    String CustomerCode = "CustomerCode";
    String TenantId = "TenantId";
    String TenantName = "TenantName";
    String BusinessAppActivity = "BusinessAppActivity";
    String MENU_CLICK_EVENT = "MenuClick";
    String MenuLevel = "MenuLevel";

    /**
     * Page-name key, then the mobile-number and ISD-code keys; PROPERTY_MOBILE_ISD_CODE and
     * USER_MOBILE_ISD_CODE below both hold IsdCode.
     */
    String PROPERTY_PAGE_NAME = "PageName";
    String PROPERTY_MOBILE_NUMBER = "MobileNumber";
    String PROPERTY_MOBILE_ISD_CODE = "IsdCode";
    String PROPERTY_MENU_CODE = "MenuCode";
    String PROPERTY_PARENT_MENU_CODE = "ParentMenuCode";
    String PROPERTY_MENU_NAME = "MenuName";
    String PROPERTY_MENU_LEVEL = "MenuLevel";
    String PROPERTY_SERVICE_REQUEST_PRICE = "ServiceRequestPrice";
    String PROPERTY_PURCHASE_AMOUNT = "PurchaseAmount";


    String USER_CUSTOMER_CODE = "CustomerCode";
    String USER_MOBILE_ISD_CODE = "IsdCode";

   // Values

    String VALUE_LOGIN_PAGE_NAME = "Login";
    /**
     * Page-name values. Most have no Page suffix, but PaymentPage, ReferralSummaryPage and
     * ReferralLeaderBoardPage include one, and PaymentPage and Payments are distinct values, so
     * copy a value exactly when comparing.
     */
    String VALUE_SIGNUP_PAGE_NAME = "SignUp";
    String VALUE_ADD_PRODUCT_DETAILS_PAGE_NAME = "AddProductDetails";
    String VALUE_INCOMING_CALL_PAGE_NAME = "IncomingCall";
    String VALUE_VIEW_PROFILE_PIC_PAGE_NAME = "ViewProfilePic";
    String VALUE_PROFILE_PAGE_NAME = "MyProfile";
    String VALUE_MY_PRODUCTS_PAGE_NAME = "MyProducts";
    String VALUE_CAPTURE_DK_MANDATORY_ATTRIBUTE_PAGE_NAME="CaptureDKMandatoryAttribute";
    String VALUE_SCAN_PRODUCT_DETAILS_PAGE_NAME="ScanProductDetails";
    String VALUE_BARCODE_CAPTURE_PAGE_NAME="BarcodeCapture";
    String VALUE_TAKE_A_TOUR_PAGE_NAME="TakeATour";
    String VALUE_ADD_ANOTHER_NO_PAGE_NAME="AddAnotherNumber";
    String VALUE_VERIFY_OTP_PAGE_NAME="VerifyOTP";
    String VALUE_CREATE_PASSWORD_PAGE_NAME="CreatePassword";
    String VALUE_FORGOT_PASSWORD_PAGE_NAME="ForgotPassword";
    String VALUE_ADD_ADDRESS_PAGE_NAME="AddAddress";
    String VALUE_EDIT_ADDRESS_PAGE_NAME="EditAddress";
    String VALUE_CHANGE_ADDRESS_PAGE_NAME="ChangeAddress";
    String VALUE_DISCOVER_PRODUCTS_PAGE_NAME="DiscoverProducts";
    String VALUE_PRODUCT_DETAILS_PAGE_NAME="ProductDetails";
    String VALUE_TRACK_SERVICE_REQUEST_PAGE_NAME="TrackServiceRequest";
    String VALUE_TRACK_SERVICE_REQUEST_STATUS_PAGE_NAME="TrackServiceRequestStatus";
    String VALUE_UPCOMING_EVENTS_PAGE_NAME="UpComingEvents";
    String VALUE_PENDING_EVENTS_PAGE_NAME="PendingEvents";
    String VALUE_COMPLETED_EVENTS_PAGE_NAME="CompletedEvents";
    String VALUE_EVENT_DETAILS_PAGE_NAME="EventDetails";
    String VALUE_DOCUMENTS_PAGE_NAME="Documents";
    String VALUE_VIEW_DOCUMENT_PAGE_NAME="ViewDocument";
    String VALUE_SHARE_DOC_PAGE_NAME="ShareDoc";
    String VALUE_OFFERS_PAGE_NAME="Offers";
    String VALUE_OFFER_DETAILS_PAGE_NAME="OfferDetails";
    String VALUE_SHARE_LOCATIONS_VIEW_PAGE_NAME="ShareLocations";
    String VALUE_IMAGE_VIEWER_PAGE_NAME="ImageViewer";
    String VALUE_SHARE_LOCATION_WITH_MAP_VIEW_PAGE_NAME="ShareLocationWithMap";
    String VALUE_SERVICE_LOCATIONS_VIEW_PAGE_NAME="ServiceLocations";
    String VALUE_HELPDESK_PAGE_NAME="HelpDesk";
    String VALUE_PUSH_NOTIFICATIONS_PAGE_NAME="PushNotifications";
    String VALUE_CHANGE_PASSWORD_PAGE_NAME="ChangePassword";
    String VALUE_TERMS_AND_POLICIES_PAGE_NAME="TermsAndPolicies";
    String VALUE_SEARCH_TEXT_WEB_VIEW_PAGE_NAME="SearchTextWebView";
    String VALUE_PAYMENT_PAGE_NAME="PaymentPage";
    String VALUE_SERVICE_REQ_PAGE_NAME="ServiceRequest";
    String VALUE_PLACE_REQUEST_PAGE_NAME="PlaceServiceRequest";
    String VALUE_REPLY_SERVICE_REQUEST_PAGE_NAME="ReplyServiceRequest";
    String VALUE_PAYMENTS_PAGE_NAME="Payments";
    String VALUE_PAYMENTS_PENDING_PAGE_NAME="PaymentsPending";
    String VALUE_USER_DK_DETAILS_PAGE_NAME="UserDKDetails";
    String VALUE_EXTENDED_WARRANTY_PAGE_NAME="ExtendedWarranty";
    String VALUE_USER_DOCUMENTS_PAGE_NAME="UserDocuments";
    String VALUE_LOAD_URL_PAGE_NAME="LoadURL";
    String VALUE_VIDEO_PLAYER_PAGE_NAME="VideoPlayer";
    String VALUE_CROP_PHOTO_PAGE_NAME = "CropPhoto";
    String VALUE_OTP_VERIFICATION_PAGE_NAME = "OTPVerification";
    String VALUE_REFERRAL_CODE_PAGE_NAME = "ReferralCode";
    String VALUE_REFERRAL_SUMMARY_PAGE_NAME = "ReferralSummaryPage";
    String VALUE_REFERRAL_LEADERBOARD_PAGE_NAME = "ReferralLeaderBoardPage";
    String VALUE_CAPTURE_OR_BROWSE_PHOTO_OR_DOC_PAGE_NAME = "CaptureOrBrowsePhotoOrDoc";
    String VALUE_VIDEO_CHAT_PAGE_NAME = "VideoChat";
    String VALUE_TRAINING_PAGE_NAME = "Training";
    String VALUE_PAYMENTS_HISTORY_PAGE_NAME = "PaymentsHistory";
    String VALUE_PURCHASE_PAGE_NAME = "Purchase";
    /**
     * Menu levels as strings, 1 for a parent menu and 2 for a sub-menu; MenuLevelOne and
     * MenuLevelTwo below hold the same levels as ints, so use whichever type the value must have.
     */
    String VALUE_PARENT_MENU_LEVEL="1";
    String VALUE_SUB_MENU_LEVEL="2";

    //DSR DEC Events
    /*-----------------------DECEvents------------------------------*/
    String DEC_DETAILS_SCREEN_VISIT = "DEC Details";
    /**
     * DEC screen and result events; these values are spaced, human-readable names, unlike the
     * EVENT_ style above.
     */
    String ISSUE_DEC_SCREEN_VISIT = "Issue Digital Kit";
    String DEC_ISSUE_SUCCESSFUL = "DEC Successful";
    String SR_DETAILS_SCREEN_VISIT="SR details";
    int MenuLevelOne=1;
    int MenuLevelTwo=2;

    /*-------------------------------------Purchase Events---------------------------*/

    String PURCHASE_LIST_SCREEN_VISIT = "Purchase Screen";
    /**
     * Purchase list, details and add-or-edit success events.
     */
    String PURCHASE_DETAILS_SCREEN_VISIT="Purchase Details";
    String PURCHASE_ITEM_ADD_EDIT_SUCCESSFUL = "Purchase Success";

    /*--------------------SR Events---------------------------------------*/
    String SR_LIST_SCREEN_VISIT="SR List screen";
    /**
     * Service request events for the list screen, creation, filtering and engineer assignment.
     */
    String SR_CREATE_SUCCESSFUL="Create SR";
    String SR_FILTER="SR Filter";
    String SR_SERVICE_ENGINEER_ASSIGNED="Service Engineer Assign  ";

    /*---------------------DEC Management Events---------------------------*/
    String DEC_WARRANTY_ATTACHED="Warranty Attached";
    /**
     * DEC management events; DEC_REPORTS_SCREEN_VISIT holds DK Management, so its value does not
     * follow its constant name.
     */
    String DEC_INVOICE_ATTACHED="Invoice Attached";
    String DEC_REPORTS_SCREEN_VISIT="DK Management";
    String ACCESSED_DEC_SCREEN_VISIT="DEC Accessed";
    String ISSUED_DEC_SCREEN_VISIT="DEC Issued";

    /*function name*/
    String MC_PURCHASE="MC_PURCHASE";
    /**
     * Function codes whose values repeat their own constant names, including the MC_ and SC_
     * prefixes.
     */
    String MC_DK_MGMT="MC_DK_MGMT";
    String MC_SR="MC_SR";
    String MC_ISSUE_DK="MC_ISSUE_DK";
    String SC_DK_ACCESSED="SC_DK_ACCESSED";
    String SC_DK_ISSUED="SC_DK_ISSUED";
    String SC_DK_SUCCESS="SC_DK_SUCCESS";
    String SC_DK_DETAILS="SC_DK_DETAILS";
    String SC_SR_DETAILS="SC_SR_DETAILS";
    String SC_ADD_INVOICE="SC_ADD_INVOICE";
    String SC_ADD_WARRANTY="SC_ADD_WARRANTY";
    String SC_PLAN_DETAILS="SC_PLAN_DETAILS";
    String SC_PLAN_SUCCESS="SC_PLAN_SUCCESS";
    String SC_CREATE_SR="SC_CREATE_SR";
    String SC_SE_ASSIGN="SC_SE_ASSIGN";

    /*-------------------------------------invoice generation-------------------------------*/

    String SC_GENERATE_INVOICE_SUCCESS="SC_GENERATE_INVOICE_SUCCESS";
    /**
     * The invoice-generation codes follow the same name-equals-value rule, while the two invoice
     * event names below use spaced text.
     */
    String SC_GENERATE_INVOICE_ENTERED="SC_GENERATE_INVOICE_ENTERED";

    String GENERATE_INVOICE_SCREEN_VISIT ="Generate Invoice";
    String GENERATE_INVOICE_SUCCESSFUL = "Generate Invoice Success";

    /*mixpanel project tokens*/
    String QA_MIXPANEL_TOKEN = "YOUR_QA_MIXPANEL_TOKEN";
    /**
     * Project tokens, one for each environment named in the constant.
     */
    String IN_PRODUCTION_MIXPANEL_TOKEN = "YOUR_IN_PRODUCTION_MIXPANEL_TOKEN";
    String AE_PRODUCTION_MIXPANEL_TOKEN = "YOUR_AE_PRODUCTION_MIXPANEL_TOKEN";
    String STAGING_MIXPANEL_TOKEN = "YOUR_STAGING_MIXPANEL_TOKEN";
    String DEMO_MIXPANEL_TOKEN = "YOUR_DEMO_MIXPANEL_TOKEN";


}
