/*
 * A mutable bean holding a warranty's start, end, status, type and code, which its getters return
 * unchanged.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.Date;

public class DigitalKitWarrantyModel extends MessageModel {

	private static final long serialVersionUID = -5869440778821388853L;
	/**
	 * The start is a java.util.Date but the end on the next line is a Long, so comparing the two
	 * needs the caller to convert one into the other's form.
	 */
	private Date warrantyStartDate;
	private Long warrantyEndDate;
	private Integer status;
	private Integer warrantyType;
	private String  warrantyCode;

	public Date getWarrantyStartDate() {
		return warrantyStartDate;
	}

	public void setWarrantyStartDate(Date warrantyStartDate) {
		// Date is mutable and is stored by reference, so a later change to the passed object
		// changes this value too.
		this.warrantyStartDate = warrantyStartDate;
	}

	public Long getWarrantyEndDate() {
		return warrantyEndDate;
	}

	public void setWarrantyEndDate(Long warrantyEndDate) {
		this.warrantyEndDate = warrantyEndDate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getWarrantyType() {
		return warrantyType;
	}

	public void setWarrantyType(Integer warrantyType) {
		this.warrantyType = warrantyType;
	}

	public String getWarrantyCode() {
		return warrantyCode;
	}

	public void setWarrantyCode(String warrantyCode) {
		this.warrantyCode = warrantyCode;
	}

	
}
