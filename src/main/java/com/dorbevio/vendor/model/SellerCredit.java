/*
 * Holds a seller's credit purchase data: unit count, per-unit price, total, discounts, contact
 * details, coupon code, balance, slab selection and transaction id, plus top-up history and slab
 * lists. It is a plain bean with no logic, so no value is computed from or checked against
 * another; for example, totalAmount is not derived from noOfDK and pricePerDK.
 */
package com.dorbevio.vendor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable directly with a fixed serialVersionUID, so changes to the field set
 * affect reading streams written by earlier builds.
 */
public class SellerCredit extends BaseModel implements Serializable {

  private static final long serialVersionUID = -2254924848762665783L;

  /**
   * Counts are boxed Integers that stay null until set, while the money fields below are primitive
   * doubles that start at 0.0, so an unset price reads the same as a zero price.
   */
  private Integer noOfDK;
  private double pricePerDK;
  private double totalAmount;
  private double additionalDiscount;
  private double discount;
  private String dkMessage;
  private String mobileNo;
  private String email;
  private String couponCode;
  private String name;
  private Integer dkBalance;
  private Integer minimumUnits;
  private Integer dkSlabId;
  private String transactionId;
  /**
   * Both lists start empty rather than null, so a fresh instance can be appended to at once; the
   * setters replace the stored list with the one given and accept null.
   */
  private List<SellerDKTopupHistory>  dkTopupHistoryDTOs = new ArrayList<>();
  private List<DigitalKitSlab> slabDTOs = new ArrayList<>();

  public Integer getNoOfDK() {
    return noOfDK;
  }

  public void setNoOfDK(Integer noOfDK) {
    this.noOfDK = noOfDK;
  }

  public double getPricePerDK() {
    return pricePerDK;
  }

  public void setPricePerDK(double pricePerDK) {
    this.pricePerDK = pricePerDK;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(double totalAmount) {
    this.totalAmount = totalAmount;
  }

  public double getDiscount() {
    return discount;
  }

  public void setDiscount(double discount) {
    this.discount = discount;
  }

  public String getCouponCode() {
    return couponCode;
  }

  public double getAdditionalDiscount() {
    return additionalDiscount;
  }

  public void setCouponCode(String couponCode) {
    this.couponCode = couponCode;
  }

  public void setAdditionalDiscount(double additionalDiscount) {
    this.additionalDiscount = additionalDiscount;
  }

  public Integer getDkBalance() {
    return dkBalance;
  }

  public void setDkBalance(Integer dkBalance) {
    this.dkBalance = dkBalance;
  }

  public Integer getMinimumUnits() {
    return minimumUnits;
  }

  public void setMinimumUnits(Integer minimumUnits) {
    this.minimumUnits = minimumUnits;
  }

  public Integer getDkSlabId() {
    return dkSlabId;
  }

  public void setDkSlabId(Integer dkSlabId) {
    this.dkSlabId = dkSlabId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public String getMobileNo() {
    return mobileNo;
  }

  public String getEmail() {
    return email;
  }

  public String getDkMessage() {
    return dkMessage;
  }

  public void setMobileNo(String mobileNo) {
    this.mobileNo = mobileNo;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setDkMessage(String dkMessage) {
    this.dkMessage = dkMessage;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<SellerDKTopupHistory> getDkTopupHistoryDTOs() {
    return dkTopupHistoryDTOs;
  }

  public void setDkTopupHistoryDTOs(List<SellerDKTopupHistory> dkTopupHistoryDTOs) {
    this.dkTopupHistoryDTOs = dkTopupHistoryDTOs;
  }

  public List<DigitalKitSlab> getSlabDTOs() {
    return slabDTOs;
  }

  public void setSlabDTOs(List<DigitalKitSlab> slabDTOs) {
    this.slabDTOs = slabDTOs;
  }

}
