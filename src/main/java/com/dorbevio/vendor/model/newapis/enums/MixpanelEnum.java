/*
 * Holds the exact string keys used for analytics property names and event names, and each constant
 * only carries the string that getFieldName returns.
 */
package com.dorbevio.vendor.model.newapis.enums;

public enum MixpanelEnum {

    /*properties*/

    PROP_TENANT_ID("TenantId"),
    PROP_SELLER_CODE("SellerCode"),
    PROP_CUSTOMER_CODE("CustomerCode"),
    /**
     * Same string as PROP_NAME, so both constants produce an identical property key.
     */
    PROP_CUSTOMER_NAME("Name"),
    PROP_MENU_NAME("MenuName"),
    PROP_MENU_CODE("MenuCode"),
    PROP_NAME("Name"),
    PROP_NOTIFICATION_CODE("NotificationCode"),
    PROP_PROD_CATEGORY_NAME("ProductCategoryName"),
    PROP_PROD_TYPE_NAME("ProductTypeName"),
    PROP_MENU_LEVEL("MenuLevel"),
    PROP_PARENT_MENU_CODE("ParentMenuCode"),
    PROP_BRAND_NAME("BrandName"),
    PROP_RECURRENCE_INDEX("RecurrenceIndex"),
    PROP_OS("$os"),

    /*Event*/

    EVENT_MENU_CLICK("MenuClick"),
    EVENT_IMPRESSION("Impression"),
    EVENT_CLICKED("Clicked"),
    EVENT_DISMISSED("Dismissed"),
    EVENT_OTP_VERIFY("OTPVerification");



    private final String fieldName;

    private MixpanelEnum(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
