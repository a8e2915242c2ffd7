/*
 * Holds a whole digital kit invoice: its date and terms, the customer and consumer details, the
 * currency, the list of line items, and the subtotal, tax, extra charges and total. Every figure
 * is a boxed Double kept exactly as set. No method here adds the items or charges into subTotal or
 * totalAmount, or applies taxPercent to get taxAmount, so whoever fills the object must compute
 * these values first.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class DigitalKitInvoiceModel extends MessageModel {

    private static final long serialVersionUID = 2224389227296571730L;

    /**
     * A Long whose unit is not fixed here, and it is written only through setInvoiceDate.
     */
    private Long invoiceDate;
    private String paymentTerms;
    private String terms;
    private String customerAddress;
    private String customerLogo;
    private String consumerName;
    private String consumerAddress;
    private String consumerMobileNumber;
    private String currencyCode;
    /**
     * Stored by reference, so the caller's list and this invoice share the same entries. Each
     * entry carries its own tax and discount, separate from the invoice-level tax fields below.
     */
    private List<DigitalKitInvoiceItemModel> digitalKitInvoiceItems;
    private Double subTotal;
    /**
     * taxMode is a free String, while each item marks inclusion with its own Boolean; nothing here
     * relates the two.
     */
    private String taxMode;
    private String taxName;
    private Double taxPercent;
    private Double taxAmount;
    /**
     * A list of Strings kept alongside the three named Double charges; nothing in this class sums
     * them or matches them against those fields.
     */
    private List<String> charges;
    private Double freightCharges;
    private Double codCharges;
    private Double otherCharges;
    /**
     * Null until set, so reading it into a double unboxes it and throws when no total was given.
     */
    private Double totalAmount;

    public void setInvoiceDate(Long invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getPaymentTerms() {
        return paymentTerms;
    }

    public void setPaymentTerms(String paymentTerms) {
        this.paymentTerms = paymentTerms;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setCustomerLogo(String customerLogo) {
        this.customerLogo = customerLogo;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public void setConsumerAddress(String consumerAddress) {
        this.consumerAddress = consumerAddress;
    }

    public void setConsumerMobileNumber(String consumerMobileNumber) {
        this.consumerMobileNumber = consumerMobileNumber;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public List<DigitalKitInvoiceItemModel> getDigitalKitInvoiceItems() {
        return digitalKitInvoiceItems;
    }

    public void setDigitalKitInvoiceItems(List<DigitalKitInvoiceItemModel> digitalKitInvoiceItems) {
        this.digitalKitInvoiceItems = digitalKitInvoiceItems;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public void setTaxMode(String taxMode) {
        this.taxMode = taxMode;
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

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setCharges(List<String> charges) {
        this.charges = charges;
    }

    public Double getFreightCharges() {
        return freightCharges;
    }

    public void setFreightCharges(Double freightCharges) {
        this.freightCharges = freightCharges;
    }

    public Double getCodCharges() {
        return codCharges;
    }

    public void setCodCharges(Double codCharges) {
        this.codCharges = codCharges;
    }

    public Double getOtherCharges() {
        return otherCharges;
    }

    public void setOtherCharges(Double otherCharges) {
        this.otherCharges = otherCharges;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
