/*
 * Reports a coupon result: whether the coupon was applied, as a primitive flag that reads false
 * when unset, plus a message.
 */
package com.dorbevio.vendor.model.newapis;

public class DiscountModel extends MessageModel {

    private static final long serialVersionUID = 8434152971134093588L;

    private boolean couponApplied;
    private String couponMessage;

    public boolean isCouponApplied() {
        return couponApplied;
    }

    public String getCouponMessage() {
        return couponMessage;
    }
}
