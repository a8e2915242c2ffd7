/*
 * Holds one coupon's code, description and expiry, plus a selected flag that callers toggle with
 * setSelected.
 */
package com.dorbevio.vendor.model.newapis;

public class CouponModel extends MessageModel {

    private static final long serialVersionUID = 2866997984258251390L;

    private String couponCode;
    private String couponDescription;
    /**
     * A Long whose unit is not fixed here; it reads null when no expiry was given.
     */
    private Long couponExpiry;
    /**
     * A primitive boolean, so it starts false, unlike the boxed and String fields.
     */
    private boolean selected;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public Long getCouponExpiry() {
        return couponExpiry;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
