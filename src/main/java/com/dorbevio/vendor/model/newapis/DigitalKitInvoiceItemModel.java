/*
 * Holds one line of a digital kit invoice: the item and its hsnSaCCode, quantity, rate and amount,
 * a discount with its mode and amount, a subtotal, and a tax name, percent, amount and inclusion
 * flag. No method here computes one value from another. Amount, discountAmount, subTotal and
 * taxAmount hold whatever the caller sets, and nothing keeps them consistent with quantity, rate
 * or the percentages. Each field is boxed, so each reads null until set.
 */
package com.dorbevio.vendor.model.newapis;

public class DigitalKitInvoiceItemModel extends MessageModel {

    private static final long serialVersionUID = 531537070993432137L;

    private String item;
    private String hsnSaCCode;
    private Integer quantity;
    private Double rate;
    private Double amount;
    private Double discount;
    /**
     * An Integer code whose values this class does not define. It changes nothing here, since
     * discount and discountAmount are stored independently of it.
     */
    private Integer discountMode;
    private Double discountAmount;
    private Double subTotal;
    private String taxName;
    private Double taxPercent;
    private Double taxAmount;
    /**
     * A Boolean, so it can be true, false or null. isTaxInclusion returns the boxed value, and
     * testing it directly in an if unboxes it and throws when it is null.
     */
    private Boolean taxInclusion;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getHsnSaCCode() {
        return hsnSaCCode;
    }

    public void setHsnSaCCode(String hsnSaCCode) {
        this.hsnSaCCode = hsnSaCCode;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Integer getDiscountMode() {
        return discountMode;
    }

    public void setDiscountMode(Integer discountMode) {
        this.discountMode = discountMode;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public Double getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(Double taxPercent) {
        this.taxPercent = taxPercent;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Boolean isTaxInclusion() {
        return taxInclusion;
    }

    public void setTaxInclusion(Boolean taxInclusion) {
        this.taxInclusion = taxInclusion;
    }
}
