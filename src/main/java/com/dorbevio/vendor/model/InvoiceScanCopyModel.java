/*
 * Describes a scanned invoice copy sent as a MessageModel: the consumer's name and mobile number,
 * a numeric dialling code, a status and one attached DocumentModel. It only stores values.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.MessageModel;

public class InvoiceScanCopyModel extends MessageModel {
	private static final long serialVersionUID = -9169203409990197318L;
	private String consumerName;
	private String consumerMobileNumber;
	/**
	 * Stored as an Integer here, while BaseModel keeps its isdCode as a String.
	 */
	private Integer isdCode;
	/**
	 * Read and written only through this class's own getStatus/setStatus.
	 */
	private Integer status;
	/**
	 * Holds one attached document, or null until it is set.
	 */
	private DocumentModel documentModel;
	
	public String getConsumerName() {
		return consumerName;
	}
	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}
	public String getConsumerMobileNumber() {
		return consumerMobileNumber;
	}
	public void setConsumerMobileNumber(String consumerMobileNumber) {
		this.consumerMobileNumber = consumerMobileNumber;
	}
	public Integer getIsdCode() {
		return isdCode;
	}
	public void setIsdCode(Integer isdCode) {
		this.isdCode = isdCode;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public DocumentModel getDocumentModel() {
		return documentModel;
	}
	public void setDocumentModel(DocumentModel documentModel) {
		this.documentModel = documentModel;
	}
	
	
}
