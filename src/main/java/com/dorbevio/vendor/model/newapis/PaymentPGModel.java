/*
 * Flat request bean for a payment: paymentGatewayName and transaction status, response message and
 * reference number, payer name, email and mobile, amount, and reporting figures totalCount,
 * weeklyEarnings and totalEarnings. Each field is a String or boxed value that stays null until
 * its setter runs, and no method checks or derives anything.
 */
package com.dorbevio.vendor.model.newapis;

public class PaymentPGModel extends MessageModel {

	private static final long serialVersionUID = -8304779500549101066L;

	private String paymentGatewayName;
	/**
	 * This id and txnPGReferenceNumber are separate strings; nothing in this class links or checks
	 * the two against each other.
	 */
	private String txnDorbevioId;
	private String txnPGStatus;
	private String txnPGResponseMessage;
	private String txnPGReferenceNumber;
	private String productInfo;
	private String firstName;
	private String email;
	private String mobile;
	/**
	 * amount is a boxed Double, so it is null when unset, and unboxing it to double in that state
	 * throws NullPointerException.
	 */
	private Double amount;
	private String paymentModule;
	private String hostBaseUrl;
	private String refDesc;
	/**
	 * notifyVia and totalCount are Integer values stored as given; the meaning of each notifyVia
	 * code is not defined in this class.
	 */
	private Integer notifyVia;
	private Integer totalCount;
	private String purchaseType;
	/**
	 * weeklyEarnings and totalEarnings are stored separately; nothing here derives one from the
	 * other or compares them.
	 */
	private Double weeklyEarnings;
	private Double totalEarnings;



	public Double getTotalEarnings() {
		return totalEarnings;
	}

	public void setTotalEarnings(Double totalEarnings) {
		this.totalEarnings = totalEarnings;
	}

	public Double getWeeklyEarnings() {
		return weeklyEarnings;
	}
	public void setWeeklyEarnings(Double weeklydEarnings) {
		this.weeklyEarnings = weeklydEarnings;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	public String getPurchaseType() {
		return purchaseType;
	}
	public void setPurchaseType(String purchaseType) {
		this.purchaseType = purchaseType;
	}
	public Integer getNotifyVia() {
		return notifyVia;
	}
	
	public void setNotifyVia(Integer notifyVia) {
		this.notifyVia = notifyVia;
	}

	public String getRefDesc() {
		return refDesc;
	}

	public void setRefDesc(String refDesc) {
		this.refDesc = refDesc;
	}

	public String getHostBaseUrl() {
		return hostBaseUrl;
	}

	public void setHostBaseUrl(String hostBaseUrl) {
		this.hostBaseUrl = hostBaseUrl;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public String getPaymentModule() {
		return paymentModule;
	}

	public void setPaymentModule(String paymentModule) {
		this.paymentModule = paymentModule;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getTxnDorbevioId() {
		return txnDorbevioId;
	}

	public void setTxnDorbevioId(String txnDorbevioId) {
		this.txnDorbevioId = txnDorbevioId;
	}

	public String getTxnPGStatus() {
		return txnPGStatus;
	}

	public void setTxnPGStatus(String txnPGStatus) {
		this.txnPGStatus = txnPGStatus;
	}

	public String getTxnPGResponseMessage() {
		return txnPGResponseMessage;
	}

	public void setTxnPGResponseMessage(String txnPGResponseMessage) {
		this.txnPGResponseMessage = txnPGResponseMessage;
	}

	public String getTxnPGReferenceNumber() {
		return txnPGReferenceNumber;
	}

	public void setTxnPGReferenceNumber(String txnPGReferenceNumber) {
		this.txnPGReferenceNumber = txnPGReferenceNumber;
	}

	public String getPaymentGatewayName() {
		return paymentGatewayName;
	}

	public void setPaymentGatewayName(String paymentGatewayName) {
		this.paymentGatewayName = paymentGatewayName;
	}

	/**
	 * Empty nested interfaces with no methods; they exist only as types, and nothing in this class
	 * refers to them.
	 */
	public interface ValidateInitiatePayment {
	}

	public interface ValidateUpdatePayment {
	}

}
